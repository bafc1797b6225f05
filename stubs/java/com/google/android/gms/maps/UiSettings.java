// Stand-in for Play services' UiSettings: keeps the flags (public, for tests); no controls are drawn.
package com.google.android.gms.maps;

public class UiSettings {

    public boolean compassEnabled = true;
    public boolean mapToolbarEnabled = true;
    public boolean myLocationButtonEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
