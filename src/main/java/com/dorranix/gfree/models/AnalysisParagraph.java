/*
 * JSON:API paragraph that pairs an analysis term with an optional unit term and a value.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "paragraph--analysis")
public class AnalysisParagraph extends Resource implements Serializable {

    @Json(name = "field_analysis")
    private HasOne<Analysis> analysis;

    @Json(name = "field_ingredient_unit")
    private HasOne<IngredientUnit> unit;

    @Json(name = "field_ingredient_value")
    private String value;

    @Json(name = "field_language_specific_value")
    private String languageSpecificValue;

    public AnalysisParagraph() {
    }

    public String getName() {
        // No null check: the analysis relation must be present, or this throws.
        return this.analysis.get(getContext()).getName();
    }

    public String getUnit() {
        // Returns null when the unit relation or its target is absent.
        return this.unit != null && this.unit.get(getContext()) != null ? this.unit.get(getContext()).getName() : null;
    }

    public String getValue() {
        // The plain value wins; languageSpecificValue is used only when value is null.
        return this.value != null ? value : languageSpecificValue;
    }
}
