/*
 * Image view that forces its height to match its width.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * After normal measuring, the width is capped at getMaxWidth and used for both sides: a
     * measured 500 with a max of 300 gives 300 by 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (width > getMaxWidth()) {
            width = getMaxWidth();
        }
        setMeasuredDimension(width, width);
    }
}
