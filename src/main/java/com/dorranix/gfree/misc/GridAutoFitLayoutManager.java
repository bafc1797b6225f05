/*
 * Grid layout manager that derives its span count on each layout pass from the space available
 * across the scroll direction divided by a fixed column width. It starts with one span and uses
 * 48dp as the width when the constructor gets a value of zero or less.
 */
package com.dorranix.gfree.misc;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutoFitLayoutManager extends GridLayoutManager {

    private int columnWidth;

    public GridAutoFitLayoutManager(Context context, int columnWidth) {
        super(context, 1);

        setColumnWidth(resolveColumnWidth(context, columnWidth));
    }

    private int resolveColumnWidth(Context context, int columnWidth) {
        if (columnWidth > 0) {
            return columnWidth;
        } else {
            // 48dp in pixels; at density 2.0 this is 96.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        int widthSize = getWidth();
        int heightSize = getHeight();

        // Skipped before the view has a size, so those passes keep the previous span count.
        if (columnWidth > 0 && widthSize > 0 && heightSize > 0) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = widthSize - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = heightSize - getPaddingTop() - getPaddingBottom();
            }
            // Integer division, at least 1: width 1080 minus 16 padding per side gives 1048, and
            // 1048 / 96 gives 10 spans.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
        }
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Sets the column width used to compute the span count
     *
     * @param newColumnWidth - The column width, in pixels
     */
    public void setColumnWidth(int newColumnWidth)
    {
        // Zero or negative widths are ignored and the previous width stays.
        if (newColumnWidth > 0
                && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
        }
    }
}
