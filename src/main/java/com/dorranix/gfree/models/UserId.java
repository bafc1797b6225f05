/*
 * Holds a "uuid" value, matched by field name, which getId returns.
 */
package com.dorranix.gfree.models;

public class UserId {

    String uuid;

    public String getId() {
        return this.uuid;
    }
}
