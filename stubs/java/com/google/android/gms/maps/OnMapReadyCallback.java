// Stand-in for Play services' OnMapReadyCallback, called by the SupportMapFragment stand-in.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
