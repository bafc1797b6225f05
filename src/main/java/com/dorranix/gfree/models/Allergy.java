/*
 * JSON:API allergy term whose symbol is a related media image. getSymbol resolves that relation
 * through the document context and returns the media's thumbnail image, or null when the relation
 * or its target is absent.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "taxonomy_term--allergy")
public class Allergy extends TaxonomyTerm implements Identifiable, Serializable {

    @Json(name = "field_allergy_symbol")
    private HasOne<MediaImage> symbol;

    public Image getSymbol() {
        if (this.symbol == null || this.symbol.get(getContext()) == null) {
            return null;
        }

        return this.symbol.get(getContext()).getThumbnail();
    }
}
