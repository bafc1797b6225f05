/*
 * Maps a JSON:API resource of type media--image and resolves its thumbnail relationship to an
 * Image through the resource's own document context.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "media--image")
public class Media extends Resource implements Identifiable, Serializable {
    @Json(name = "thumbnail")
    private HasOne<Image> thumbnail;

    public Image getThumbnail() {
        return thumbnail.get(getContext());
    }
}
