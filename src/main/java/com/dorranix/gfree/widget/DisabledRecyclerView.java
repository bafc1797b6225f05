/*
 * Recycler view that never consumes touches itself.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class DisabledRecyclerView extends RecyclerView {

    public DisabledRecyclerView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
    }

    /**
     * Returning false means drags on the list do not scroll it, and the event is handed back up to
     * the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        return false;
    }
}
