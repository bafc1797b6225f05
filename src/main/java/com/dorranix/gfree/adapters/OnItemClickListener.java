/*
 * Callback the adapters call with the tapped row's item, typed as Object so each receiver casts to
 * the model it expects.
 */
package com.dorranix.gfree.adapters;

public interface OnItemClickListener {
    void onItemClick(Object item);
}
