package com.dorranix.gfree.models;

import b.c.a.e_2;

/**
 * Request body serialized with the keys type and node_id.
 */
public class FavoriteRequest {

    @e_2(name = "type")
    private String type;

    @e_2(name = "node_id")
    private Integer nodeId;

    public FavoriteRequest(String type, Integer nodeId) {
        this.type = type;
        this.nodeId = nodeId;
    }
}
