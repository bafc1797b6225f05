/*
 * Text view that swaps its typeface for a bundled Open Sans asset matching the style it was given.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BodyTextView extends AppCompatTextView {

    public BodyTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        applyFont();
    }

    /**
     * Only an exact BOLD or exact ITALIC style picks those files, and bold-italic falls to the
     * regular font. Any exception, such as a missing asset, is swallowed and the current typeface
     * stays.
     */
    private void applyFont() {

        try {
            if (getTypeface().getStyle() == Typeface.BOLD) { // for bold style

                Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_bold.ttf");
                setTypeface(boldFont);
            } else if (getTypeface().getStyle() == Typeface.ITALIC) { // for italic style

                Typeface italicFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_italic.ttf");
                setTypeface(italicFont);
            } else {

                Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_regular.ttf");
                setTypeface(regularFont);
            }
        } catch (Exception e) {
        }
    }
}
