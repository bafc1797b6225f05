/*
 * Request body naming a type and a node id, serialized as type and node_id.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

public class FavoriteRequest {

    @Json(name = "type")
    private String type;

    @Json(name = "node_id")
    private Integer nodeId;

    public FavoriteRequest(String type, Integer nodeId) {
        this.type = type;
        this.nodeId = nodeId;
    }
}
