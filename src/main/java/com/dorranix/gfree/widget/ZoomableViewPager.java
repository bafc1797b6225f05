/*
 * View pager that tolerates exceptions during touch interception.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ZoomableViewPager extends ViewPager {

    public ZoomableViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * If the pager's own interception throws either exception, the event is not intercepted and
     * goes on to the child view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            return false;
        }
    }
}
