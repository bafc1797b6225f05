package com.dorranix.gfree.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TitleTextView extends AppCompatTextView {

    public TitleTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        applyFont();
    }

    /**
     * Only an exact BOLD or ITALIC style picks those files; bold-italic and every other style get
     * the regular font, as does no typeface. Any exception, such as a missing asset, leaves the
     * current typeface.
     */
    private void applyFont() {

        try {
            if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD) { // for bold style

                Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/josefinsans_bold.ttf");
                setTypeface(boldFont);
            } else if (getTypeface() != null && getTypeface().getStyle() == Typeface.ITALIC) { // for italic style

                Typeface italicFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/josefinsans_italic.ttf");
                setTypeface(italicFont);
            } else {

                Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/josefinsans_regular.ttf");
                setTypeface(regularFont);
            }
        } catch (Exception e) {
        }
    }
}
