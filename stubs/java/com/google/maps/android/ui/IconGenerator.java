// Stand-in for android-maps-utils' IconGenerator: draws its background and content view to a
// Bitmap; makeIcon(text) first puts the text in the content view's TextView @id/amu_text.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {

    private final Context context;
    private Drawable background;
    /**
     * Both are null until set, and makeIcon needs a content view; the library supplies a default
     * bubble background and text view.
     */
    private View contentView;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public Bitmap makeIcon(CharSequence text) {
        int id = context.getResources().getIdentifier("amu_text", "id", context.getPackageName());
        TextView textView = contentView.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
        return makeIcon();
    }

    /** The content view, measured to its own size, inside the background's padding. */
    public Bitmap makeIcon() {
        Rect padding = new Rect();
        if (background != null) {
            background.getPadding(padding);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(unspecified, unspecified);
        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(
                Math.max(1, contentView.getMeasuredWidth() + padding.left + padding.right),
                Math.max(1, contentView.getMeasuredHeight() + padding.top + padding.bottom),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            background.draw(canvas);
        }
        canvas.translate(padding.left, padding.top);
        contentView.draw(canvas);
        return bitmap;
    }
}
