/*
 * Supplies the page count, a fragment for each position and a title, which FragmentPageSwitcher
 * uses as that fragment's tag.
 */
package com.dorranix.gfree.misc;

import androidx.fragment.app.Fragment;

public interface FragmentPageSource {

    int getCount();
    Fragment getItem(int position);
    String getPageTitle(int position);
}
