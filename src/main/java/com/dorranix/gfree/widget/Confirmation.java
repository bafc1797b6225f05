/*
 * Wraps a single checkbox inflated from a layout, takes its label from the custom confirmation
 * attribute and reports whether it is ticked.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.dorranix.gfree.R;

public class Confirmation extends FrameLayout {

    private CheckBox checkBox;

    public Confirmation(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // Inflating with this view as root attaches the layout's views to this frame, so
        // findViewById below finds the checkbox.
        LayoutInflater.from(context).inflate(R.layout.confirmation_view, this);

        checkBox = findViewById(R.id.check_box);
        // attrs is null when the view is built in code, and the label then stays as the layout
        // sets it until setConfirmation is called.
        if (attrs != null) {
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.Confirmation);
            checkBox.setText(attributeArray.getString(R.styleable.Confirmation_confirmation));
        }
    }

    public boolean isConfirmed() {

        return checkBox.isChecked();
    }

    /**
     * Replaces any label taken from the attribute.
     */
    public void setConfirmation(String message) {

        checkBox.setText(message);
    }
}
