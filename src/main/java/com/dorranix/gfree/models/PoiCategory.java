/*
 * Models a category term in JSON:API, with a numeric target id, a string id and a to-many parent
 * relation to other categories. getParent resolves that relation through the resource's document
 * context. findSubcategories and isParent build on it to walk the hierarchy one level at a time.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "taxonomy_term--pos_category")
public class PoiCategory extends Resource implements Identifiable, Serializable
{
    @Json(name = "tid")
    private int targetId;

    @Json(name = "name")
    private String name;

    @Json(name = "uuid")
    private String id;

    @Json(name = "parent")
    private HasMany<PoiCategory> parent;


    /**
     * Collects, in input order, every category whose resolved parents include one with the given
     * string id (matched against getId, not the numeric target id). Categories without a parent
     * relation are skipped. The break keeps a category from being added twice when the same parent
     * appears twice. No match gives an empty list.
     */
    public static ArrayList<PoiCategory> findSubcategories(ArrayList<PoiCategory> categories, String id)
    {
        ArrayList<PoiCategory> subcategories = new ArrayList<>();

        for (PoiCategory category : categories)
        {
            if (category.getParent() == null)
            {
                continue;
            }

            for (PoiCategory parent : category.getParent())
            {
                if (parent.getId().equals(id))
                {
                    subcategories.add(category);
                    break;
                }
            }
        }

        return subcategories;
    }

    @Override
    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Null without a parent relation, as for a top-level category. Parents that the document
     * context cannot resolve come back as null and are dropped.
     */
    public List<PoiCategory> getParent()
    {
        if (parent == null)
        {
            return null;
        }
        List<PoiCategory> parentCategories = new ArrayList<>();
        for (PoiCategory category : parent.get(getContext()))
        {
            if (category != null)
            {
                parentCategories.add(category);
            }
        }
        return parentCategories;
    }

    public int getTargetId()
    {
        return targetId;
    }

    /**
     * True for a missing relation, and also when no parent resolved, since getParent then returns
     * an empty list. Each getParent call resolves the relation again.
     */
    public boolean isParent()
    {
        return getParent() == null || getParent().size() == 0;
    }

    /**
     * Makes the string form of a category its name, so it can be shown directly wherever it is
     * converted to a string.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
