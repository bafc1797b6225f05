/*
 * Holds a single string value.
 */
package com.dorranix.gfree.models;

public class KeyValue {

    String value;

    public KeyValue() {
    }

    public KeyValue(String value) {
        this.value = value;
    }
}
