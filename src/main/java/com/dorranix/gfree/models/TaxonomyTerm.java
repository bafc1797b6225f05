/*
 * A JSON:API resource that exposes only the term's "name" attribute.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.Resource;

public class TaxonomyTerm extends Resource {

    @Json(name = "name")
    private String name;

    public String getName() {
        return this.name;
    }
}
