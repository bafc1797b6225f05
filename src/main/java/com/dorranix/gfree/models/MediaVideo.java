/*
 * JSON:API media video resource that adds no fields of its own.
 */
package com.dorranix.gfree.models;

import java.io.Serializable;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "media--video")
public class MediaVideo extends Resource implements Identifiable, Serializable {

}
