/*
 * Picks the unit system from ApiFactory's locale tag on every call to getCurrent.
 */
package com.dorranix.gfree.util;

import com.dorranix.gfree.api.ApiFactory;

/**
 * The unit system of the app's region: the US and the UK use miles.
 */
public enum RegionConfig {
    METRIC,
    IMPERIAL;

    public static final RegionConfig defaultRegion = METRIC;

    public static RegionConfig getCurrent() {
        String tag = ApiFactory.getLocaleTag();
        // The comparison is exact and case-sensitive, and any other tag gets METRIC.
        return tag.equals("en-us") || tag.equals("en-uk") ? IMPERIAL : defaultRegion;
    }
}
