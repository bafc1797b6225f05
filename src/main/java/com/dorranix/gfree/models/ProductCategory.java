/*
 * Models a JSON:API taxonomy term of type "taxonomy_term--products". Through the parent
 * relationship the terms form a tree, and a term without parents is top-level (isParent). Children
 * are not part of the parsed data. Callers derive them from a flat list with findSubcategories and
 * attach the result through setSubcategories. The media relationship gives a thumbnail only for
 * "media--image" resources.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "taxonomy_term--products")
public class ProductCategory extends Resource implements Identifiable, Serializable {

    @Json(name = "uuid")
    private String id;

    @Json(name = "field_media_app")
    private HasOne<Resource> media;

    @Json(name = "name")
    private String name;

    @Json(name = "parent")
    private HasMany<ProductCategory> parent;

    /**
     * No response carries a "subcategories" attribute, so it stays null until setSubcategories is
     * called.
     */
    private List<ProductCategory> subcategories;

    /**
     * Returns the direct children of the category with the given id, in list order. For a list [A
     * (no parent), B (parent A), C (parent B)] and A's id, the result is [B] only, because C is a
     * grandchild. Categories without a parent relationship are skipped. The break adds a category
     * once even if that id appears among its parents more than once.
     */
    public static ArrayList<ProductCategory> findSubcategories(List<ProductCategory> list, String id) {
        ArrayList<ProductCategory> subcategories = new ArrayList<>();
        for (ProductCategory category : list) {
            if (category.getParent() == null) {
                continue;
            }
            for (ProductCategory parent : category.getParent()) {
                if (parent.getId().equals(id)) {
                    subcategories.add(category);
                    break;
                }
            }
        }
        return subcategories;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public Image getImage() {
        // Only an image-type media resource yields a thumbnail. Any other type, or an unresolved
        // reference, gives null.
        if (this.media != null && this.media.get(getContext()) != null && this.media.get(getContext()).getType().equals("media--image")) {
            return ((MediaImage) this.media.get(getContext())).getThumbnail();
        }
        return null;
    }

    public String getName() {
        return this.name;
    }

    public List<ProductCategory> getParent() {
        // Without a parent relationship the category is a top-level one: null, as callers check.
        if (this.parent == null) {
            return null;
        }
        List<ProductCategory> list = new ArrayList<>();
        for (ProductCategory category : this.parent.get(getContext())) {
            if (category != null) {
                list.add(category);
            }
        }
        return list;
    }

    public List<ProductCategory> getSubcategories() {
        return this.subcategories;
    }

    /**
     * A missing parent relationship and an empty parent list both count as top-level.
     */
    public boolean isParent() {
        return getParent() == null || getParent().size() == 0;
    }

    public void setSubcategories(List<ProductCategory> list) {
        this.subcategories = list;
    }
}
