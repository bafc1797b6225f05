// Stand-in for Play services' CameraUpdate: a move that fits bounds into the map view, less the
// padding, at the highest zoom (tiles of 256 dp, Web Mercator, zoom 0 to 21) that shows them all.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Before layout the view has no size: the screen's stands in.
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        double widthDp = Math.max(1, width - 2 * padding) / metrics.density;
        double heightDp = Math.max(1, height - 2 * padding) / metrics.density;
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double lngShare = (ne.longitude - sw.longitude) / 360;
        double latShare = mercatorY(sw.latitude) - mercatorY(ne.latitude);
        double zoom = Math.log(Math.min(widthDp / lngShare, heightDp / latShare) / 256) / Math.log(2);
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(center, (float) Math.max(0, Math.min(21, zoom)));
    }

    /** The latitude's place on the Mercator world, 0 at the top to 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
