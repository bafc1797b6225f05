/*
 * Serializable value of a place. The constructors fix the name, the position and the default flag.
 * Street, city, county, country and zip stay null until their setters fill them in.
 */
package com.dorranix.gfree.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A named place; isDefault marks the device's current location.
 */
public class Address implements Serializable {

    private String name;
    /**
     * Latitude and longitude are kept as plain doubles, and getLocation builds a fresh LatLng on
     * each call.
     */
    private double latitude;
    private double longitude;
    private boolean isDefault;
    private String street;
    private String city;
    private String county;
    private String country;
    /**
     * Null until setZip is called; setZip takes an int, so it cannot set the zip back to null.
     */
    private Integer zip;

    public Address(String name, LatLng location) {
        // A plain named place, with isDefault false.
        this(name, location, false);
    }

    public Address(String name, LatLng location, boolean isDefault) {
        this.name = name;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getZip() {
        return zip;
    }

    public void setZip(int zip) {
        this.zip = zip;
    }
}
