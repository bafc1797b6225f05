/*
 * Builds a fragment dialog from a custom layout. newInstance stores the texts in the fragment
 * arguments under string keys, and onCreateDialog reads them back by those same keys.
 */
package com.dorranix.gfree.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorranix.gfree.R;

/**
 * Shows a title, a description and an optional hint from its arguments. The positive button
 * notifies the listener, if set, and then dismisses the dialog.
 */
public class ContestDialog extends DialogFragment implements View.OnClickListener {

    private OnConfirmListener listener;
    private Button positiveButton;

    public static ContestDialog newInstance(final String title, final String description, final String hint) {
        final ContestDialog dialog = new ContestDialog();
        final Bundle arguments = new Bundle();

        arguments.putString("TITLE", title);
        arguments.putString("DESCRIPTION", description);
        // The hint may be null, and then onCreateDialog leaves the hint view at its layout
        // visibility.
        arguments.putString("HINT", hint);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Inflated without a parent, because the view is handed to the Dialog below.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_contest, null);

        positiveButton = view.findViewById(R.id.button_positive);
        final TextView titleView = view.findViewById(R.id.text_view_title);
        final TextView descriptionView = view.findViewById(R.id.text_view_description);

        positiveButton.setOnClickListener(this);
        titleView.setText(getArguments().getString("TITLE"));
        descriptionView.setText(getArguments().getString("DESCRIPTION"));
        String hint = getArguments().getString("HINT");
        // Shown only when a hint string was given.
        if (hint != null) {
            TextView hintView = view.findViewById(R.id.text_view_hint);
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }

        final Dialog dialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        // The platform title bar is removed. The title appears in the layout's own text view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.button_positive) {
            // The listener is optional. dismiss() runs either way.
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    /**
     * Implemented by whoever wants to know the positive button was pressed.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
