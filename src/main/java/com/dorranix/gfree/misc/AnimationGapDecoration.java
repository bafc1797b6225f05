/*
 * Paints a solid band of the given color across a RecyclerView while its item animator is running,
 * covering the space that sliding rows leave open. Each onDraw scans the layout manager's children
 * by the sign of their translationY and takes the band's top and bottom from the drawn and
 * laid-out edges of those rows. The drawable is built lazily on the first onDraw from the color
 * given to the constructor.
 */
package com.dorranix.gfree.misc;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AnimationGapDecoration extends RecyclerView.ItemDecoration {

    /**
     * Created on the first onDraw; gapReady records that this has happened.
     */
    private Drawable gapDrawable;
    private boolean gapReady;

    private int color;

    public AnimationGapDecoration(int color) {
        super();

        this.color = color;
    }

    private void initGapDrawable() {
        this.gapDrawable = new ColorDrawable(this.color);
        this.gapReady = true;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if (!this.gapReady) {
            this.initGapDrawable();
        }

        // Outside a running animation nothing is painted, and only super.onDraw runs.
        if (parent.getItemAnimator().isRunning()) {
            int left = 0;
            int right = parent.getWidth();

            int childCount = parent.getLayoutManager().getChildCount();

            View lastViewComingDown = null;
            View firstViewComingUp = null;

            int top = 0;
            int bottom = 0;

            // find the views on both sides of the gap opened by the animation
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getLayoutManager().getChildAt(i);

                // Later matches overwrite, so the last upward-shifted child in index order is
                // kept; for positive translation only the first match in index order is kept.
                if (child.getTranslationY() < 0) {
                    lastViewComingDown = child;
                } else if (child.getTranslationY() > 0) {
                    if (firstViewComingUp == null) {
                        firstViewComingUp = child;
                    }
                }
            }

            // Example: a row laid out with bottom 300 and translation -100 gives top 200; a row
            // with top 400 and translation 50 gives bottom 450, so the band spans 200 to 450.
            if (lastViewComingDown != null && firstViewComingUp != null) {
                top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            } else if (lastViewComingDown != null) {
                top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                bottom = lastViewComingDown.getBottom();

            } else if (firstViewComingUp != null) {
                // Only a downward-shifted row: the band runs from its laid-out top to its drawn
                // top.
                top = firstViewComingUp.getTop();
                bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            }

            // When no child is translated, top and bottom stay 0 and the bounds have zero height.
            gapDrawable.setBounds(left, top, right, bottom);
            gapDrawable.draw(c);
        }
        super.onDraw(c, parent, state);
    }
}
