// Stand-in for Play services' FusedLocationProviderClient: registers the callback with
// android.location.LocationManager for the request's providers, at most one location each
// interval, on the given Looper.
package com.google.android.gms.location;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderClient {

    // Kept across clients: a callback may be removed through another client than the one that added it.
    private static final Map<LocationCallback, LocationListener> LISTENERS = new ConcurrentHashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(LocationManager manager) {
        this.manager = manager;
    }

    /**
     * Returns nothing, where Play services returns a Task<Void>.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        LISTENERS.put(callback, listener);
        for (String provider : request.providers()) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
            }
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
