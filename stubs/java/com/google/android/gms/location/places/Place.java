// Stand-in for the old Places Place: an address that Geocoder found.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds only a name, address and position, unlike the Places Place.
 */
public final class Place {

    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
