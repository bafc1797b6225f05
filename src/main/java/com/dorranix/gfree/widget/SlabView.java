/*
 * Fills the view with a tiled bitmap or a solid colour in a shape whose bottom edge slopes down
 * from right to left at two degrees. Attributes read once in init choose the fill and the flat
 * flag. onMeasure and onDraw both use slantOffset, so a view that is not flat grows by the slant
 * and its right edge keeps the measured height.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorranix.gfree.R;

public class SlabView extends View {
    private Paint paint;
    private Path path;
    private boolean flat = true;

    public SlabView(Context context) {
        super(context);
        // With no attributes the paint has no shader or colour set, so it draws in Paint's default
        // black, and flat stays true.
        init(null);
    }

    public SlabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SlabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Example: width 1080 gives 1080 × 0.0349 / 0.9994 ≈ 37.71, rounded to 38.
     */
    private int slantOffset(int width) {
        // height drop of the bottom edge across the width, from a 2° / 88° triangle (law of sines)
        return (int) Math.round(
                width * Math.sin(0.0349066) / Math.sin(1.53589));
    }

    public void init(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SlabView);
            // Default to our texture tile
            int background = array.getResourceId(R.styleable.SlabView_slabTexture,
                    R.drawable.slab_texture_tile);
            // The resource type decides the fill; a type other than drawable or color leaves the
            // paint unchanged.
            String type = getContext().getResources().getResourceTypeName(background);

            if (type.equals("drawable")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), background);
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                paint.setShader(shader);
            } else if (type.equals("color")) {
                paint.setColor(ContextCompat.getColor(getContext(), background));
            }

            flat = array.getBoolean(R.styleable.SlabView_slabFlat, true);
            // Recycled only after both attributes have been read.
            array.recycle();
        }

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int slant = slantOffset(width);
        // The path is reused on every draw, so it is reset first; the first lineTo then starts
        // from the top-left corner at the origin.
        path.reset();
        path.lineTo(width, 0);
        path.lineTo(width, height - slant);
        path.lineTo(0, height);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (flat) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            // Example: width 1080 and measured height 200 give a height of 238, so the right edge
            // ends at 200 and the left edge at 238.
            int slant = slantOffset(getMeasuredWidth());
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + slant);
        }
    }
}
