/*
 * Follows an AppBarLayout's offsets and swaps the CollapsingToolbarLayout's title between the
 * given text and a blank.
 */
package com.dorranix.gfree.util;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Shows the title only while the app bar is fully collapsed.
 */
public class CollapsingTitleListener implements AppBarLayout.OnOffsetChangedListener {

    private final CollapsingToolbarLayout layout;
    private final String title;

    public CollapsingTitleListener(CollapsingToolbarLayout layout, String title) {
        this.layout = layout;
        this.title = title;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBar, int offset) {
        // offset runs from 0 when expanded to minus the scroll range when collapsed, so the sum
        // reaches 0 only at full collapse. With range 300, offset -300 shows the title and -299
        // shows a single space.
        layout.setTitle(appBar.getTotalScrollRange() + offset <= 0 ? title : " ");
    }
}
