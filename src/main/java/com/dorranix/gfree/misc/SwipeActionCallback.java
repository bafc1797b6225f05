/*
 * Handles left swipes on RecyclerView rows: during the swipe it paints a colored background over
 * the uncovered strip at the row's right and an icon a fixed margin from the right edge, and after
 * the swipe it reports the adapter position to a listener. Dragging is off, since no drag
 * directions are given and onMove always returns false. The background drawable is created lazily
 * on the first draw.
 */
package com.dorranix.gfree.misc;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {

    private Drawable icon;
    private Drawable backgroundDrawable;
    private boolean backgroundReady;

    /**
     * 32dp in pixels, from the system display metrics and not from a view's context.
     */
    private int iconMargin;
    private int backgroundColor;

    private SwipeActionCallback.SwipeListener listener;

    public SwipeActionCallback(Drawable icon, int backgroundColor) {

        // no drag directions, swipe to the left only
        super(0, ItemTouchHelper.LEFT);

        this.icon = icon;
        this.backgroundColor = backgroundColor;

        float dp = 32;
        // At density 3.0, 32dp gives 96 pixels.
        iconMargin = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void initBackground() {
        this.backgroundDrawable = new ColorDrawable(this.backgroundColor);
        this.backgroundReady = true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Can be RecyclerView.NO_POSITION (-1) if the row is no longer bound; it is passed on
        // unchanged.
        int position = viewHolder.getAdapterPosition();

        // Without a listener the swipe is not reported.
        if (this.listener != null) {
            listener.onSwiped(position);
        }
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        View itemView = viewHolder.itemView;
        int position = viewHolder.getAdapterPosition();

        // Rows without an adapter position draw nothing here, and super.onChildDraw is skipped too.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (!this.backgroundReady) {
            this.initBackground();
        }

        // draw background
        backgroundDrawable.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        backgroundDrawable.draw(c);

        // draw icon
        int itemHeight = itemView.getBottom() - itemView.getTop();
        int intrinsicWidth = icon.getIntrinsicWidth();
        int intrinsicHeight = icon.getIntrinsicHeight();

        // Pinned to the row's right edge whatever dX is: right 1080, margin 96 and icon width 72
        // give 912 to 984.
        int left = itemView.getRight() - iconMargin - intrinsicWidth;
        int right = itemView.getRight() - iconMargin;
        // Centers vertically: row height 200 and icon height 72 put the top 64 below the row top.
        int top = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        int bottom = top + intrinsicHeight;

        icon.setBounds(left, top, right, bottom);
        icon.draw(c);

        // super.onChildDraw runs last, after the background and icon are already drawn.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Receives the adapter position of the swiped row.
     */
    public interface SwipeListener {
        void onSwiped(int pos);
    }
}
