/*
 * JSON:API media image whose thumbnail is a related file image.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "media--image")
public class MediaImage extends Resource implements Identifiable, Serializable {


    @Json(name = "thumbnail")
    private HasOne<Image> thumbnail;

    public Image getThumbnail() {
        // Null when the thumbnail relation is absent.
        return this.thumbnail == null ? null : this.thumbnail.get(getContext());
    }
}
