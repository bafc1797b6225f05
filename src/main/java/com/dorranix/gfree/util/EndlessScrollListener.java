/*
 * Tracks the layout manager's item count across scroll events. A page request sets loading, and
 * the flag clears only when the count grows, so each page is asked for once. Subclasses implement
 * onLoadMore to fetch the page and add its items.
 */
package com.dorranix.gfree.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Number of rows before the end at which the next page is requested.
     */
    private static final int THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    /**
     * The last page requested. It starts at 0, so the first request passes 1.
     */
    private int page = 0;
    private int previousTotal = 0;
    private boolean loading = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        // For example, with 20 items and row 15 visible, 15 + 5 >= 20 asks for page 1, and no more
        // requests come until the count exceeds 20. If a load adds no items, loading stays true
        // until resetState.
        if (!loading && total > 0 && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total) {
            loading = true;
            page++;
            onLoadMore(page, total, view);
        }
    }

    /**
     * Starts over at page 0, for a list that was emptied.
     */
    public void resetState() {
        page = 0;
        previousTotal = 0;
        loading = false;
    }
}
