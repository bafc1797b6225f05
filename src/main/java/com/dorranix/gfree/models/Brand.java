/*
 * JSON:API resource for brand taxonomy terms, carrying only TaxonomyTerm's fields.
 */
package com.dorranix.gfree.models;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "taxonomy_term--brand")
public class Brand extends TaxonomyTerm {

}
