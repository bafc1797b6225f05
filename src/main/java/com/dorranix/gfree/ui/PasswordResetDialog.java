/*
 * Asks for an email address and sends a password reset request for it. The positive button starts
 * a Retrofit call whose result comes back to this fragment. Success shows a confirmation and
 * closes the dialog, a server error shows the message parsed from the error body, and a network
 * failure shows a generic notice. Dismissing the dialog cancels the pending call, and that
 * cancellation is not shown to the user.
 */
package com.dorranix.gfree.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorranix.gfree.R;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.PasswordResetService;
import com.dorranix.gfree.models.ApiError;
import com.dorranix.gfree.models.PasswordReset;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordResetDialog extends DialogFragment implements View.OnClickListener, Callback<Void> {
    /**
     * Each tap on the positive button replaces it, so onDismiss cancels only the latest request.
     */
    private Call<Void> resetCall;
    private EditText emailField;

    private void requestReset(String email) {
        PasswordResetService resetService = ApiFactory.createService(getContext(), PasswordResetService.class);
        // The email is sent as typed, together with the locale tag from ApiFactory.
        resetCall = resetService.resetPassword(ApiFactory.getLocaleTag(), new PasswordReset(email));
        resetCall.enqueue(this);
    }
    /**
     * Any exception while parsing the body into ApiError falls back to the generic server error
     * message.
     */
    private void showResponseError(ResponseBody responseBody) {
        try {
            ApiError error = ApiFactory.getResponseConverter(getActivity(), ApiError.class).convert(responseBody);
            Toast.makeText(getActivity(), error.getMessage(getActivity()), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), R.string.error_server_error_description, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // The callback can arrive after the dialog has left its activity; nothing is shown then.
        if(getActivity()==null){
            return;
        }
        if (response.isSuccessful()) {
            Toast.makeText(getActivity(), getString(R.string.password_reset_confirmation), Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            showResponseError(response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        if(!call.isCanceled() && getActivity() != null) {
            // Ignore cancel
            t.printStackTrace();
            Toast.makeText(
                    getActivity().getApplicationContext(),
                    R.string.error_network_connection_description,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons come from the custom layout rather than from AlertDialog, so a positive
        // click leaves the dialog open until a successful response dismisses it.
        switch(v.getId()){
            case R.id.button_negative:
                dismiss();
                break;
            case R.id.button_positive:
                requestReset(this.emailField.getText().toString());
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(resetCall != null){
            resetCall.cancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.dialog_password_reset, null);

        emailField = rootView.findViewById(R.id.edit_text_email);

        Button positiveButton = rootView.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(this);
        Button negativeButton = rootView.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(this);

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.password_reset_title);
        builder.setView(rootView);

        return builder.create();
    }
}
