/*
 * Frame that shows an icon, a title, a description and an optional action button, all inflated
 * from one layout. Setters fill each part, and the action setters also store the listener that the
 * button's click handler calls.
 */
package com.dorranix.gfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorranix.gfree.R;

public class NotificationView extends FrameLayout {

    private Button actionButton;

    private ActionListener actionListener;

    private ImageView imageView;

    private TextView titleView;

    private TextView descriptionView;

    public NotificationView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.notification_view, this);

        imageView = findViewById(R.id.image_view);
        titleView = findViewById(R.id.text_view_name);
        descriptionView = findViewById(R.id.text_view_description);
        actionButton = findViewById(R.id.button_action);

        // The handler reads the field at click time, so a listener set later through setActionRes
        // or setActionText takes effect without re-registering; with no listener, clicks do
        // nothing.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (actionListener != null) {
                    actionListener.onActionClick();
                }
            }
        });
    }

    /**
     * title is a string resource id. A null listener hides the button and a non-null one shows it;
     * the text is set either way.
     */
    public void setActionRes(int title, ActionListener actionListener) {

        actionButton.setText(title);
        this.actionListener = actionListener;
        actionButton.setVisibility(actionListener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as setActionRes, but with literal text.
     */
    public void setActionText(String title, ActionListener actionListener) {

        actionButton.setText(title);
        this.actionListener = actionListener;
        actionButton.setVisibility(actionListener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The int overloads take string resource ids, not numbers to display.
     */
    public void setDescription(int description) {

        descriptionView.setText(description);
    }

    public void setDescription(String description) {

        descriptionView.setText(description);
    }

    public void setIcon(int resId) {

        imageView.setImageResource(resId);
    }

    public void setTitle(int title) {

        titleView.setText(title);
    }

    public void setTitle(String title) {

        titleView.setText(title);
    }

    public interface ActionListener {

        void onActionClick();
    }
}
