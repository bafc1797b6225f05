/*
 * Reads a search result, a Poi array plus nested facet groups. getFacetFor walks the facet groups
 * to turn the options of one facet key into FilterEntity values. Brands, categories and votes are
 * three such keys.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class SearchResponse {

    /**
     * Represents one facet option. value serves as the id, and name is the text that toString
     * returns.
     */
    public static class FilterEntity implements Identifiable, Serializable {

        private String value;
        private String name;

        /**
         * Used for plain string options, where the shown name equals the value.
         */
        private FilterEntity(String value) {
            this.value = value;
            this.name  = value;
        }

        private FilterEntity(String value, String name) {
            this.value = value;
            this.name  = name;
        }

        @Override
        public String getId() {
            return this.value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Holds an array of groups. Each group is an array of maps, and the first map holds a facet
     * key mapped to an array of entries. Each entry holds the option under "values" then "value".
     */
    @Json(name = "facets")
    private Map<String,Map[]>[][] facets;

    @Json(name = "search_results")
    private Poi[] results;

    private ArrayList<FilterEntity> getFacetFor(String key) {
        // A response without facets offers none: null, as callers check.
        if (this.facets == null) {
            return null;
        }
        ArrayList<FilterEntity> filterEntities = new ArrayList<>();

        for (Map[] group : this.facets) {
            // Only the first map of each group is checked for the key, and empty groups are
            // skipped.
            if (group.length > 0 && group[0].containsKey(key)) {
                Map[] entries = (Map[]) group[0].get(key);

                for (Map entity : entries) {
                    FilterEntity entry;
                    // A string value gives an option whose name equals its value, so "4" becomes
                    // ("4", "4"). A map such as {"entity_id":"12","display_value":"Bakery"} gives
                    // value "12" with name "Bakery".
                    Object value = ((Map) entity.get("values")).get("value");
                    if (value instanceof String) {
                        entry = new FilterEntity((String) value);
                    } else if (value instanceof Map) {
                        entry = new FilterEntity((String) ((Map) value).get("entity_id"), (String) ((Map) value).get("display_value"));
                    } else {
                        // Other value types are skipped. Moshi decodes numbers in untyped maps as
                        // Double, so numeric values are also skipped.
                        continue;
                    }
                    filterEntities.add(entry);
                }
            }
        }

        return filterEntities;
    }

    public ArrayList<FilterEntity> getBrands() {
        return getFacetFor("field_pos_brand");
    }

    public ArrayList<FilterEntity> getCategories() {
        return getFacetFor("field_pos_category");
    }

    public ArrayList<Poi> getResults() {
        getVotes();

        // Returns a new mutable copy on each call, or null when the response has no results.
        return this.results == null ? null : new ArrayList<>(Arrays.asList(this.results));
    }

    public ArrayList<FilterEntity> getVotes() {
        return getFacetFor("field_votes");
    }
}
