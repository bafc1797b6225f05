// Stand-in for Play services' SettingsClient: the check answers at once (the app ignores the answer).
package com.google.android.gms.location;

import android.location.LocationManager;

public class SettingsClient {

    private final LocationManager manager;

    SettingsClient(LocationManager manager) {
        this.manager = manager;
    }

    /** Whether each request has one of its providers turned on. */
    public boolean checkLocationSettings(LocationSettingsRequest request) {
        // Returns a plain boolean, where Play services answers with a
        // Task<LocationSettingsResponse>.
        for (LocationRequest locationRequest : request.requests) {
            if (locationRequest.providers().stream().noneMatch(manager::isProviderEnabled)) {
                return false;
            }
        }
        return true;
    }
}
