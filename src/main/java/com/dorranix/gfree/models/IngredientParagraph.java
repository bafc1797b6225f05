/*
 * JSON:API paragraph linking an ingredient term to a percentage string.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "paragraph--ingredient")
public class IngredientParagraph extends Resource implements Serializable {

    @Json(name = "field_ingredient")
    private HasOne<Ingredient> ingredient;

    @Json(name = "field_ingredient_percentage")
    private String percentage;

    public IngredientParagraph() {
    }

    public Ingredient getIngredient() {
        // No null check: the ingredient relation must be present, or this throws.
        return this.ingredient.get(getContext());
    }

    public String getPercentage() {
        return this.percentage;
    }
}
