// Stand-in for Play services' GoogleMap: draws nothing. It keeps its markers (public, for tests),
// the camera, the UiSettings flags and the listeners; a camera move takes effect at once and then
// calls the camera-idle listener. performMarkerClick stands for a tap on a marker.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public final List<Marker> markers = new ArrayList<>();
    public boolean myLocationEnabled;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only sets the flag: Play services throws SecurityException unless a location permission
        // has been granted.
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(view);
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public boolean performMarkerClick(Marker marker) {
        // With no listener, or one that returns false, nothing more happens here; Play services
        // would then centre the camera on the marker and open its info window.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
