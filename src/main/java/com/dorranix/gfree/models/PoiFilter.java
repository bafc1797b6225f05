/*
 * Holds a search filter for places: optional id lists for brands, categories and products, a
 * minimum rating, a sort method and a distance. clone deep-copies the lists so a copy can be
 * edited without touching the original. equals compares all of these values, so two filters can be
 * checked for a change. getSorting and getDistanceToKm turn the stored values into a server sort
 * field and direction and a distance in kilometres.
 */
package com.dorranix.gfree.models;

import android.util.Pair;

import com.dorranix.gfree.util.RegionConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class PoiFilter implements Serializable, Cloneable
{
    public static final int MIN_DISTANCE = 20;


    public enum SortMethod
    {
        NAME,
        DISTANCE,
        RATING,
    }


    /**
     * For each list, null means not set. equals treats null as different from an empty list, and
     * hasBrandId treats a null brand list as matching every brand.
     */
    private ArrayList<String> brandIds;
    private ArrayList<String> categoryIds;
    private ArrayList<String> productIds;
    private int minRating = 0;
    private SortMethod sortMethod = SortMethod.DISTANCE;
    /**
     * Stored in the current region's unit: kilometres in the default region and miles elsewhere,
     * as getDistanceToKm assumes.
     */
    private int distance = 50;


    /**
     * super.clone copies the ints and the enum, and each non-null list is cloned so the copy owns
     * its own list; the immutable strings inside are shared. If cloning fails, a fresh default
     * filter is returned.
     */
    @Override
    public PoiFilter clone()
    {
        try
        {
            PoiFilter clone = (PoiFilter) super.clone();
            if (this.brandIds != null)
            {
                clone.brandIds = (ArrayList<String>) this.brandIds.clone();
            }
            if (this.categoryIds != null)
            {
                clone.categoryIds = (ArrayList<String>) this.categoryIds.clone();
            }
            if (this.productIds != null)
            {
                clone.productIds = (ArrayList<String>) this.productIds.clone();
            }
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            return new PoiFilter();
        }
    }

    /**
     * Two filters are equal when rating, sort method and distance match and each list pair is
     * either both null or equal by ArrayList.equals. That comparison is order-sensitive, so
     * ["a","b"] differs from ["b","a"], and null differs from an empty list.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof PoiFilter))
        {
            return false;
        }

        PoiFilter filter = (PoiFilter) object;

        if (this.minRating != filter.minRating)
        {
            return false;
        }
        if (this.sortMethod != filter.sortMethod)
        {
            return false;
        }
        if (this.distance != filter.distance)
        {
            return false;
        }

        if (this.categoryIds != null && filter.categoryIds != null && !this.categoryIds.equals(filter.categoryIds))
        {
            return false;
        }
        else if ((this.categoryIds != null && filter.categoryIds == null) || (this.categoryIds == null && filter.categoryIds != null))
        {
            return false;
        }

        if (this.brandIds != null && filter.brandIds != null && !this.brandIds.equals(filter.brandIds))
        {
            return false;
        }
        else if ((this.brandIds != null && filter.brandIds == null) || (this.brandIds == null && filter.brandIds != null))
        {
            return false;
        }

        if (this.productIds != null && filter.productIds != null && !this.productIds.equals(filter.productIds))
        {
            return false;
        }
        else if ((this.productIds != null && filter.productIds == null) || (this.productIds == null && filter.productIds != null))
        {
            return false;
        }

        return true;
    }


    public ArrayList<String> getBrandIds()
    {
        return brandIds;
    }

    public ArrayList<String> getCategoryIds()
    {
        return categoryIds;
    }

    public int getDistance()
    {
        return distance;
    }

    /**
     * In the default region the stored value is returned unchanged. Elsewhere it is taken as miles
     * and truncated after conversion, so 50 becomes 80 (from 80.4672).
     */
    public int getDistanceToKm()
    {
        if (RegionConfig.getCurrent() == RegionConfig.defaultRegion)
        {
            return this.distance;
        }

        // Convert miles to kilometres
        return (int) (this.distance * 1.609344);
    }

    /**
     * Returns the stored int rating widened to a float.
     */
    public float getMinRating()
    {
        return minRating;
    }

    public ArrayList<String> getProductIds()
    {
        return productIds;
    }

    public SortMethod getSortMethod()
    {
        return sortMethod;
    }

    /**
     * Maps the sort method to a server field and direction. DISTANCE has no case of its own and
     * uses relevance ordering. Rating sorts best first.
     */
    public Pair<String, String> getSorting()
    {
        switch (sortMethod)
        {
            case NAME:
                return new Pair<>("sort_title", "asc");
            case RATING:
                return new Pair<>("field_votes", "desc");
            default:
                return new Pair<>("search_api_relevance", "asc");
        }
    }

    /**
     * A null list means no brand restriction, so every id passes; otherwise only listed ids do.
     */
    public boolean hasBrandId(String id)
    {
        return brandIds == null || brandIds.contains(id);
    }


    public void setBrandIds(ArrayList<String> brandIds)
    {
        this.brandIds = brandIds;
    }

    public void setCategoryIds(ArrayList<String> categoryIds)
    {
        this.categoryIds = categoryIds;
    }

    public void setDistance(int distance)
    {
        this.distance = distance;
    }

    public void setMinRating(int rating)
    {
        this.minRating = rating;
    }

    public void setProductIds(ArrayList<String> productIds)
    {
        this.productIds = productIds;
    }

    public void setSortMethod(SortMethod sortMethod)
    {
        this.sortMethod = sortMethod;
    }
}
