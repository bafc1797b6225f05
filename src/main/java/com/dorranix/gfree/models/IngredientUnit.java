/*
 * JSON:API unit term with no fields of its own.
 */
package com.dorranix.gfree.models;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "taxonomy_term--ingredient_unit")
public class IngredientUnit extends TaxonomyTerm {

}
