/*
 * Holds one place as Moshi parses it from a compact JSON record, where every value, numbers
 * included, arrives as a string and the getters convert it on read. It is also a map clustering
 * item: getPosition parses the stored coordinate string, and getTitle strips HTML for the
 * clustering library. The category, which getPlaceholder reads, is changed through setCategory.
 */
package com.dorranix.gfree.models;

import android.location.Location;
import android.text.Html;
import android.text.TextUtils;

import com.dorranix.gfree.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.squareup.moshi.Json;

import java.io.Serializable;

public class Poi implements Identifiable, ClusterItem, Serializable
{
    @Json(name = "ll")
    private String position;

    @Json(name = "t")
    private String title;

    @Json(name = "v")
    private String rating;

    @Json(name = "img")
    private String imageUrl;

    @Json(name = "co")
    private String country;

    @Json(name = "ci")
    private String city;

    @Json(name = "cc")
    private String commentCount;

    /**
     * getId returns this value from key "uuid"; the key "id" goes to internalId instead.
     */
    @Json(name = "uuid")
    private String id;

    @Json(name = "id")
    private Integer internalId;

    @Json(name = "url")
    private String shareUrl;

    private String category;



    public String getCategory()
    {
        return category;
    }

    public String getCity()
    {
        return city;
    }

    /**
     * An empty or absent count reads as 0; any other non-numeric text makes parseInt throw
     * NumberFormatException.
     */
    public int getCommentCount()
    {
        if (TextUtils.isEmpty(commentCount))
        {
            return 0;
        }
        return Integer.parseInt(commentCount);
    }

    public String getCountry()
    {
        return country;
    }

    /**
     * distanceBetween writes metres into out[0] and bearings into out[1] and out[2], so the array
     * needs three slots; only the distance is returned, measured from this place's parsed
     * position.
     */
    public float getDistanceTo(LatLng position)
    {
        float[] out = new float[3];
        Location.distanceBetween(
            getPosition().latitude,
            getPosition().longitude,
            position.latitude,
            position.longitude,
            out
        );
        return out[0];
    }

    @Override
    public String getId()
    {
        return id;
    }

    /**
     * Prefixes "https:" so a value stored without a scheme, such as one beginning with "//",
     * becomes absolute; null or empty gives null.
     */
    public String getImageUrl()
    {
        if (TextUtils.isEmpty(imageUrl))
        {
            return null;
        }
        return "https:" + imageUrl;
    }

    public Integer getInternalId()
    {
        return internalId;
    }

    /**
     * A null category gives a plain colour resource; "eat" and "travel" get their icons, and any
     * other value falls to the shops icon.
     */
    public int getPlaceholder()
    {
        if (category == null)
        {
            return R.color.placeholder;
        }

        switch (category)
        {
            case "eat":
                return R.drawable.ic_category_eat;
            case "travel":
                return R.drawable.ic_category_travel;
            default:
                return R.drawable.ic_category_shops;
        }
    }

    /**
     * Expects "latitude,longitude": "47.5,19.04" gives LatLng(47.5, 19.04), "47.5" gives null, and
     * parts after the second are ignored.
     */
    @Override
    public LatLng getPosition()
    {
        if (TextUtils.isEmpty(position))
        {
            return null;
        }

        String[] split = position.split(",");

        if (split.length < 2)
        {
            return null;
        }

        return new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
    }

    /**
     * Empty gives 0; other text is parsed as a float and throws if it is not numeric.
     */
    public float getRating()
    {
        if (TextUtils.isEmpty(rating))
        {
            return 0;
        }
        return Float.parseFloat(rating);
    }

    /**
     * Turns an empty string into null so callers only need a null check.
     */
    public String getShareUrl()
    {
        if (TextUtils.isEmpty(shareUrl))
        {
            return null;
        }
        return shareUrl;
    }

    /**
     * Required by ClusterItem; no snippet is offered.
     */
    @Override
    public String getSnippet()
    {
        return null;
    }

    /**
     * Html.fromHtml turns markup and entities in the title into plain text.
     */
    @Override
    public String getTitle()
    {
        if (title == null)
        {
            return null;
        }
        return Html.fromHtml(title).toString();
    }

    public void setCategory(String category)
    {
        this.category = category;
    }
}
