/*
 * JSON:API analysis taxonomy term with no fields of its own.
 */
package com.dorranix.gfree.models;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "taxonomy_term--analysis")
public class Analysis extends TaxonomyTerm {

}
