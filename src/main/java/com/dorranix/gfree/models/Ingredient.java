/*
 * JSON:API ingredient term with an optional bold flag.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "taxonomy_term--ingredient")
public class Ingredient extends TaxonomyTerm {

    @Json(name = "field_ingredient_bold")
    private Boolean isBold;

    public boolean isBold() {
        // A missing flag reads as false.
        return this.isBold == null ? false : this.isBold;
    }
}
