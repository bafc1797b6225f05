/*
 * Holds the full record of one place as a JSON:API resource of type "node--pos": address parts,
 * votes, and relations to categories, brands, products, images and three per-type info paragraphs.
 * Relations are resolved on each call against the resource's document context. Several methods
 * take a type key, "stores", "travel" or "eat", and use it to pick the matching description field
 * or info paragraph. Opening hours come from that paragraph's list, filtered by day and formatted
 * by OpeningHour.
 */
package com.dorranix.gfree.models;

import android.location.Location;
import android.text.Html;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "node--pos")
public class PoiDetail extends Resource implements Identifiable
{
    @Json(name = "title")
    private String title;

    @Json(name = "field_pos_latlong")
    private String position;

    @Json(name = "field_pos_address_1")
    private String address1;

    @Json(name = "field_pos_address_2")
    private String address2;

    @Json(name = "field_pos_city")
    private String city;

    @Json(name = "field_pos_postal_code")
    private String postalCode;

    @Json(name = "field_pos_country")
    private String country;

    @Json(name = "field_pos_province")
    private String province;

    @Json(name = "field_pos_business_phone")
    private String businessPhone;

    @Json(name = "field_pos_website")
    private String website;

    @Json(name = "field_description_stores")
    private String descriptionStores;

    @Json(name = "field_description_eat")
    private String descriptionEat;

    @Json(name = "field_description_travel")
    private String descriptionTravel;

    @Json(name = "field_vote_ambience")
    private Double voteAmbiance;

    @Json(name = "field_vote_meals")
    private Double voteMeals;

    @Json(name = "field_vote_service")
    private Double voteService;

    @Json(name = "field_vote_variety")
    private Double voteVariety;

    @Json(name = "field_votes")
    private Double votes;

    @Json(name = "field_pos_category")
    private HasMany<PoiCategory> categories;

    @Json(name = "field_pos_brand_ref")
    private HasMany<Brand> brands;

    @Json(name = "field_pos_product")
    private HasMany<Product> products;

    @Json(name = "field_images_collected")
    private HasMany<Image> images;

    @Json(name = "field_pos_name_2")
    private String name2;

    @Json(name = "field_pos_specific_eat")
    private HasOne<SpecificEatInfo> specificEat;

    @Json(name = "field_pos_specific_stores")
    private HasOne<SpecificStoresInfo> specificStores;

    @Json(name = "field_pos_specific_travel")
    private HasOne<SpecificTravelInfo> specificTravel;

    @Json(name = "nid")
    private Integer internalId;

    @Json(name = "field_recommendations")
    private Double recommendations;

    @Json(name = "field_comment_count")
    private Integer commentsCount;



    /**
     * Each of these three resolves its HasOne relation anew on every call, so methods that call
     * them several times repeat the lookup.
     */
    private SpecificInfo getSpecificEat()
    {
        return specificEat.get(getContext());
    }

    private SpecificInfo getSpecificStore()
    {
        return specificStores.get(getContext());
    }

    private SpecificInfo getSpecificTravel()
    {
        return specificTravel.get(getContext());
    }

    public String getAddress()
    {
        ArrayList<String> parts = new ArrayList<>();

        if (address1 != null && !address1.isEmpty())
        {
            parts.add(address1);
        }

        if (address2 != null && !address2.isEmpty())
        {
            parts.add(address2);
        }

        if (city != null && !city.isEmpty())
        {
            parts.add(city);
        }

        if (postalCode != null && !postalCode.isEmpty())
        {
            parts.add(postalCode);
        }

        if (country != null && !country.isEmpty())
        {
            parts.add(country);
        }

        return TextUtils.join(", ", parts);
    }

    /**
     * Null when the relation is absent; otherwise the brands are resolved from the document
     * context.
     */
    public List<Brand> getBrands()
    {
        if (brands == null)
        {
            return null;
        }
        return brands.get(getContext());
    }

    public String getBusinessPhone()
    {
        return businessPhone;
    }

    /**
     * Returns only the first related category, or null when the relation is absent or resolves to
     * an empty list.
     */
    public PoiCategory getCategory()
    {
        if (categories == null)
        {
            return null;
        }

        List<PoiCategory> categories = this.categories.get(getContext());
        if (categories.size() > 0)
        {
            return categories.get(0);
        }
        return null;
    }

    public String getCity()
    {
        return city;
    }

    public String getCountry()
    {
        return country;
    }

    /**
     * Each key reads its own description field and strips HTML to plain text. An empty field or an
     * unknown key falls through to null. category must not be null, because switching on a null
     * String throws.
     */
    public String getDescription(String category)
    {
        switch (category)
        {
            case "stores":
                if (!TextUtils.isEmpty(descriptionStores))
                {
                    return Html.fromHtml(descriptionStores).toString();
                }
                break;
            case "travel":
                if (!TextUtils.isEmpty(descriptionTravel))
                {
                    return Html.fromHtml(descriptionTravel).toString();
                }
                break;
            case "eat":
                if (!TextUtils.isEmpty(descriptionEat))
                {
                    return Html.fromHtml(descriptionEat).toString();
                }
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Same calculation as in Poi: the three-slot array receives the distance in metres and two
     * bearings, and only the metres are returned.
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

    /**
     * Resolves the image relation through the document context.
     */
    public List<Image> getImages()
    {
        return images.get(getContext());
    }

    public Integer getInternalId()
    {
        return internalId;
    }

    /**
     * A missing info paragraph, or one with no hours at all, breaks out to the null at the end, as
     * does an unknown key. A paragraph that has hours but none on the given day gives an empty
     * list instead. The outer class may call the nested class's private methods, and each
     * getSpecific call resolves the relation again.
     */
    public ArrayList<SpecificInfo.OpeningHour> getOpeningHoursPerDay(String category, int day)
    {
        switch (category)
        {
            case "stores":
                if (this.getSpecificStore() == null)
                {
                    break;
                }

                if (this.getSpecificStore().getOpeningHoursForDay(day) == null)
                {
                    break;
                }

                return this.getSpecificStore().getOpeningHoursForDay(day);

            case "travel":
                if (this.getSpecificTravel() == null)
                {
                    break;
                }

                if (this.getSpecificTravel().getOpeningHoursForDay(day) == null)
                {
                    break;
                }

                return this.getSpecificTravel().getOpeningHoursForDay(day);
            case "eat":
                if (this.getSpecificEat() == null)
                {
                    break;
                }

                if (this.getSpecificEat().getOpeningHoursForDay(day) == null)
                {
                    break;
                }

                return this.getSpecificEat().getOpeningHoursForDay(day);
        }

        return null;
    }

    /**
     * Parses like Poi: fewer than two comma-separated parts gives null, and extra parts are
     * ignored.
     */
    public LatLng getPosition()
    {
        if (position == null || position.isEmpty())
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
     * Strips entries that came back null from the resolved list before returning it.
     */
    public List<Product> getProducts()
    {
        if (products == null)
        {
            return null;
        }
        List<Product> products = this.products.get(getContext());
        products.removeAll(Collections.singleton(null));
        return products;
    }

    public Double getRecommendations()
    {
        return recommendations;
    }

    public Integer getReviewsCount()
    {
        return commentsCount;
    }

    public String getTitle()
    {
        return title;
    }

    public Double getVoteAmbiance()
    {
        return voteAmbiance;
    }

    public Double getVoteMeals()
    {
        return voteMeals;
    }

    public Double getVoteService()
    {
        return voteService;
    }

    public Double getVoteVariety()
    {
        return voteVariety;
    }

    public Double getVotes()
    {
        return votes;
    }

    public String getWebsite()
    {
        return website;
    }

    /**
     * False for an unknown key, for a missing info paragraph, or for one whose hour array is null
     * or empty; these are the same checks getOpeningHoursPerDay makes.
     */
    public boolean hasOpeningHours(String category)
    {
        switch (category)
        {
            case "stores":
                if (this.getSpecificStore() == null)
                {
                    return false;
                }
                return this.getSpecificStore().hasOpeningHours();
            case "travel":
                if (this.getSpecificTravel() == null)
                {
                    return false;
                }
                return this.getSpecificTravel().hasOpeningHours();
            case "eat":
                if (this.getSpecificEat() == null)
                {
                    return false;
                }
                return this.getSpecificEat().hasOpeningHours();
            default:
                break;
        }

        return false;
    }


    /**
     * Shared base for the three paragraph types below. Each subclass only adds its JSON:API type,
     * so each paragraph maps to its own class while the hours logic lives here.
     */
    public static class SpecificInfo extends Resource
    {
        @Json(name = "field_opening_hours")
        private OpeningHour[] openingHours;


        /**
         * Null when there are no hours at all; otherwise every entry whose day equals the
         * argument, in array order, which may be none.
         */
        private ArrayList<OpeningHour> getOpeningHoursForDay(int day)
        {
            if (!hasOpeningHours())
            {
                return null;
            }

            ArrayList<OpeningHour> forDay = new ArrayList<>();
            for (OpeningHour openingHour : openingHours)
            {
                if (openingHour.day == day)
                {
                    forDay.add(openingHour);
                }
            }
            return forDay;
        }

        private boolean hasOpeningHours()
        {
            return openingHours != null && openingHours.length > 0;
        }


        /**
         * One opening interval on a day; start and end are integers that the getters format as
         * "HH:MM".
         */
        public static class OpeningHour
        {
            @Json(name = "day")
            private int day;

            @Json(name = "starthours")
            private int startHours;

            @Json(name = "endhours")
            private int endHours;


            // Times are encoded as HHMM
            private static int getHours(int time)
            {
                return time / 100;
            }

            private static int getMin(int time)
            {
                return time % 100;
            }

            /**
             * Pads a single-digit value with a leading zero so hours and minutes show at least two
             * characters.
             */
            private static String timeToString(int time)
            {
                String string = String.valueOf(time);
                if (time < 10)
                {
                    string = "0" + string;
                }
                return string;
            }


            /**
             * Splits the HHMM integer and pads both halves: 1805 gives 18 and 5, formatted
             * "18:05", and 930 gives "09:30".
             */
            public String getEndHours()
            {
                return timeToString(getHours(endHours)) + ":" + timeToString(getMin(endHours));
            }

            /**
             * Formats the start the same way; 0 gives "00:00".
             */
            public String getStartHours()
            {
                return timeToString(getHours(startHours)) + ":" + timeToString(getMin(startHours));
            }
        }
    }

    @JsonApi(type = "paragraph--pos_specific_eat")
    public static class SpecificEatInfo extends PoiDetail.SpecificInfo
    {
    }

    @JsonApi(type = "paragraph--pos_specific_travel")
    public static class SpecificTravelInfo extends PoiDetail.SpecificInfo
    {
    }

    @JsonApi(type = "paragraph--pos_specific_stores")
    public static class SpecificStoresInfo extends PoiDetail.SpecificInfo
    {
    }
}
