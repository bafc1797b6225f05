/*
 * Process-wide holder of one LatLng: setLocation replaces it and getLastLocation returns whatever
 * was last set.
 */
package com.dorranix.gfree.managers;

import com.google.android.gms.maps.model.LatLng;

/**
 * The last known device location, null before the first fix.
 */
public class LocationProvider {

    private static final LocationProvider INSTANCE = new LocationProvider();

    /**
     * Volatile so a location set on one thread is seen by readers on others.
     */
    private volatile LatLng location;

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    public LatLng getLastLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
