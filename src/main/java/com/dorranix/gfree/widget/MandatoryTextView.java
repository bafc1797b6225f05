/*
 * Body text view that marks its text as required.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MandatoryTextView extends BodyTextView {

    public MandatoryTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Every setText call ends here, so "Name" shows as "Name*".
     */
    @Override
    public void setText(CharSequence text, BufferType type) {

        super.setText(text + "*", type);
    }
}
