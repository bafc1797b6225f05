package com.dorranix.gfree.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.dorranix.gfree.events.LocationChangedEvent;
import com.dorranix.gfree.managers.EventBus;
import com.dorranix.gfree.managers.LocationProvider;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the latest device position in LocationProvider and posts a LocationChangedEvent on every
 * update. It cannot be bound, and START_NOT_STICKY means the system does not restart it after
 * killing it.
 */
public class LocationUpdateService extends Service {

    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    @Override
    public void onCreate() {
        super.onCreate();

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the newest location of a batched result is used.
                Location lastLocation = locationResult.getLastLocation();
                handleLocation(lastLocation);
            }
        };

        // Updates are registered once, in onCreate. onStartCommand adds nothing, so repeated start
        // calls never register the callback twice.
        startLocationUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This must be the same callback instance that was passed to requestLocationUpdates, or
        // updates keep arriving after the service is gone.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        locationRequest = null;
    }

    protected void startLocationUpdates() {
        // Create the location request to start receiving updates
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(60000L);
        locationRequest.setFastestInterval(30000L);
        LocationSettingsRequest.Builder settingsRequestBuilder = new LocationSettingsRequest.Builder();
        settingsRequestBuilder.addLocationRequest(locationRequest);
        // Check whether location settings are satisfied
        LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequestBuilder.build());
        // Without fine location permission the service stops itself before any request is
        // registered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            stopSelf();
            return;
        }
        // Request location updates
        LocationServices.getFusedLocationProviderClient(this)
                .requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    private void handleLocation(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The location is stored before the event is posted, so listeners that read LocationProvider
        // see the new value.
        LocationProvider.getInstance().setLocation(latLng);
        EventBus.post(new LocationChangedEvent());
    }

}
