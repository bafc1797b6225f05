/*
 * getItemOffsets reserves space around each row and onDraw paints the divider into exactly that
 * space. Both must use the same rule for which rows get a divider above or below.
 */
package com.dorranix.gfree.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider between the rows of a vertical list, and above the first or below the last
 * row when asked.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean first;
    private final boolean last;

    public DividerItemDecoration(Drawable divider, boolean first, boolean last) {
        this.divider = divider;
        this.first = first;
        this.last = last;
    }

    /**
     * Compares the adapter position with the adapter's item count, so the last item is found by
     * position and not by child order.
     */
    private boolean isLast(View child, RecyclerView parent, RecyclerView.State state) {
        return parent.getChildAdapterPosition(child) == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        int height = divider.getIntrinsicHeight();
        // There is top space only for position 0, and only when first is set. Every row but the
        // last gets bottom space, and the last gets it too when last is set. For example, three
        // rows with neither flag get dividers below rows 0 and 1.
        outRect.set(0, first && parent.getChildAdapterPosition(child) == 0 ? height : 0, 0,
                !isLast(child, parent, state) || last ? height : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Uses the drawable's intrinsic height, the same value the offsets reserved.
        int height = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (first && parent.getChildAdapterPosition(child) == 0) {
                // Drawn into the gap above the first row that getItemOffsets reserved.
                divider.setBounds(child.getLeft(), child.getTop() - height, child.getRight(), child.getTop());
                divider.draw(canvas);
            }
            if (!isLast(child, parent, state) || last) {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height);
                divider.draw(canvas);
            }
        }
    }
}
