/*
 * A single check of whether something is active.
 */
package com.dorranix.gfree.misc;

public interface StateCheck {

    boolean isActive();
}
