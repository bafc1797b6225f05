// Stand-in for recyclerviewheader2's RecyclerViewHeader (built against android.support, not
// androidx): a layout over a RecyclerView that, once attached, makes room above the first row
// and moves with it as the list scrolls.
package com.bartoszlipinski.recyclerviewheader2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recyclerView;

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No check for a layout manager here, unlike recyclerviewheader2, which throws
     * IllegalStateException when attached before one is set.
     */
    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0 && getVisibility() == VISIBLE) {
                    outRect.top = getHeight();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                View first = list.getLayoutManager().findViewByPosition(0);
                // With the first row scrolled away, the header goes up out of sight.
                setTranslationY(first == null ? -getBottom() : list.getTop() - getTop() + first.getTop() - getHeight());
            }
        });
        addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom - top != oldBottom - oldTop) {
                post(recyclerView::invalidateItemDecorations);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }
}
