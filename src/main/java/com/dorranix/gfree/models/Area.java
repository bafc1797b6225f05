/*
 * Region entry with a code, a name and optional sub-regions; the name passes through
 * DistanceFormat.formatLabel for getName and toString.
 */
package com.dorranix.gfree.models;

import com.dorranix.gfree.util.DistanceFormat;

import java.util.List;

public class Area {

    private String code;
    private String name;

    private List<Area> regions;

    public Area() {
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return DistanceFormat.formatLabel(this.name);
    }

    public List<Area> getRegions() {
        return this.regions;
    }

    public boolean hasRegions() {
        // A null list and an empty list both count as no regions.
        return this.regions != null && this.regions.size() > 0;
    }

    @Override
    public String toString() {
        return getName();
    }
}
