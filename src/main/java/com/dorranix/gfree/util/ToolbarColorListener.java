/*
 * Sets the toolbar's background to the given color, with an alpha that follows how far the app bar
 * has collapsed.
 */
package com.dorranix.gfree.util;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Fades the toolbar's background in with the collapse of the app bar.
 */
public class ToolbarColorListener implements AppBarLayout.OnOffsetChangedListener {

    private final Toolbar toolbar;
    private final int color;

    public ToolbarColorListener(CollapsingToolbarLayout layout, Toolbar toolbar, int color) {
        this.toolbar = toolbar;
        this.color = color;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBar, int offset) {
        // A zero scroll range counts as fully collapsed, which also avoids dividing by zero. For
        // example, range 300 and offset -150 give 0.5 and alpha 128 of 255.
        float collapsed = appBar.getTotalScrollRange() == 0 ? 1 : -offset / (float) appBar.getTotalScrollRange();
        toolbar.setBackgroundColor(ColorUtils.setAlphaComponent(color, Math.round(255 * collapsed)));
    }
}
