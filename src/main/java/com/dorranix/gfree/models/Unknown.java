/*
 * An empty JSON:API resource registered under the type "default".
 */
package com.dorranix.gfree.models;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "default")
public class Unknown extends Resource {}
