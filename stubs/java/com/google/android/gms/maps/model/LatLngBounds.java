// Stand-in for Play services' LatLngBounds: the smallest box around the included points.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {

        private double south = 90;
        private double west = 180;
        private double north = -90;
        private double east = -180;
        private int points;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Plain minimum and maximum longitude, where Play services picks whichever side of the
            // antimeridian gives the narrower box.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            points++;
            return this;
        }

        public LatLngBounds build() {
            if (points == 0) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
