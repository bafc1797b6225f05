/*
 * Builds the map image request URL from a location, an optional marker label, the view width and
 * the screen density.
 */
package com.dorranix.gfree.util;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * A Google Static Maps image URL centred on a marker.
 */
public class StaticMapUrlBuilder {

    /**
     * Fixed height of every image, in the same units as the width.
     */
    private static final int HEIGHT = 200;

    /**
     * width is in dp (Static Maps allows up to 640); density picks scale 2 on dense screens.
     */
    public static String buildStaticMapUrl(LatLng location, String label, float width, float density, String key) {
        // For example, width 411.4 gives size 411x200, and label "cafe" gives markers
        // label:C|lat,lng. A null or empty label gives an unlabelled marker. appendQueryParameter
        // percent-encodes the comma and the |.
        String position = location.latitude + "," + location.longitude;
        return Uri.parse("https://maps.googleapis.com/maps/api/staticmap").buildUpon()
                .appendQueryParameter("center", position)
                .appendQueryParameter("zoom", "15")
                .appendQueryParameter("size", Math.min(640, Math.round(width)) + "x" + HEIGHT)
                .appendQueryParameter("scale", density >= 2 ? "2" : "1")
                .appendQueryParameter("markers", label == null || label.isEmpty() ? position
                        : "label:" + Character.toUpperCase(label.charAt(0)) + "|" + position)
                .appendQueryParameter("key", key)
                .build().toString();
    }
}
