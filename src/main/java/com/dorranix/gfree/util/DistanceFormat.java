/*
 * Turns metres into display strings, picking miles or metres and kilometres from
 * RegionConfig.getCurrent(). Numbers use the default locale's decimal separator.
 */
package com.dorranix.gfree.util;

import java.util.Locale;

/**
 * Distances in the region's unit (see RegionConfig) and numbers in the device's locale.
 */
public class DistanceFormat {

    private static final double METRES_PER_MILE = 1609.344;

    public static String getUnit() {
        // Only the default (metric) region gets km, and every other region gets mi.
        return RegionConfig.getCurrent() == RegionConfig.defaultRegion ? "km" : "mi";
    }

    /**
     * E.g. 850 gives "850 m", 1234 gives "1.2 km", or "0.8 mi" outside the default region.
     */
    public static String formatDistance(float metres) {
        if (RegionConfig.getCurrent() != RegionConfig.defaultRegion) {
            // Miles always carry one decimal, even for short distances: 100 m gives 0.1 mi.
            return formatNumber(metres / METRES_PER_MILE, 1) + " mi";
        }
        if (metres < 1000) {
            // Below 1000 m, whole metres are shown, and 999.6 rounds up to 1000 m.
            return Math.round(metres) + " m";
        }
        return formatNumber(metres / 1000.0, 1) + " km";
    }

    public static String formatNumber(Double number, int decimals) {
        // Builds a pattern such as %.1f. For example, 1.234 with one decimal gives 1.2, or 1,2 in
        // a locale with a decimal comma.
        return String.format(Locale.getDefault(), "%." + decimals + "f", number);
    }

    public static String formatLabel(String label) {
        return label;
    }
}
