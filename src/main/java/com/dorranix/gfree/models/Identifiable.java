/*
 * Anything that exposes a string id.
 */
package com.dorranix.gfree.models;

public interface Identifiable {

    String getId();
}
