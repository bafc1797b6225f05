/*
 * JSON:API contest term with a uuid, a numeric tid, a name and an active flag.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "taxonomy_term--otg_contest")
public class Contest extends Resource implements Identifiable, Serializable {

    @Json(name = "uuid")
    private String id;

    @Json(name = "tid")
    private Integer internalId;

    @Json(name = "name")
    private String name;

    @Json(name = "field_otg_contest_status")
    private boolean active;

    public Contest() {
    }

    public boolean equalsId(Integer id) {
        // Compares with the numeric tid, not the uuid; a null argument throws
        // NullPointerException, and a null tid gives false.
        return id.equals(this.internalId);
    }

    public boolean isActive() {
        return this.active;
    }
}
