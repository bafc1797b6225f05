// Stand-in for Play services' LocationServices: clients that hand on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Builds each client on the platform LocationManager, not on Play services.
 */
public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(manager(context));
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(manager(context));
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
