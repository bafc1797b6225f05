/*
 * Lets a user change their password by sending the old and the new one for the user id given to
 * newInstance. The positive button starts a Retrofit call. On success it shows a confirmation,
 * clears the session through SessionManager and closes. On a server error it shows the message
 * parsed from the error body, and on a network failure a generic notice. Dismissing cancels the
 * pending call, and that cancellation is not shown.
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
import com.dorranix.gfree.api.UserService;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.ApiError;
import com.dorranix.gfree.models.PasswordUpdate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordUpdateDialog extends DialogFragment implements View.OnClickListener, Callback<Void> {
    /**
     * The id is stored as an int argument, which requestPasswordUpdate reads back.
     */
    public static PasswordUpdateDialog newInstance(Integer userId){
        Bundle bundle = new Bundle();
        bundle.putInt("USER_ID", userId);
        PasswordUpdateDialog dialog = new PasswordUpdateDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Replaced on each positive click, so onDismiss cancels only the latest request.
     */
    private Call<Void> updateCall;
    private EditText oldPasswordField;
    private EditText newPasswordField;

    /**
     * Sends nothing when there are no arguments or the stored id is 0; getInt yields 0 for a
     * missing key, so an absent USER_ID is caught by the same check.
     */
    private void requestPasswordUpdate(String oldPassword, String newPassword) {
        Integer userId = null;
        if(getArguments() != null){
            userId = getArguments().getInt("USER_ID");
        }
        if(userId == null || userId == 0){
            return;
        }
        UserService userService = ApiFactory.createService(getContext(), UserService.class);
        updateCall = userService.updatePassword(
                ApiFactory.getLocaleTag(),
                userId,
                new PasswordUpdate(oldPassword, newPassword)
        );
        updateCall.enqueue(this);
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
        // A callback that arrives after the dialog has left its activity shows nothing.
        if(getActivity()==null){
            return;
        }
        if (response.isSuccessful()) {
            Toast.makeText(getActivity(), getString(R.string.user_password_update_confirmation), Toast.LENGTH_LONG).show();

            // The session is cleared after the confirmation toast is queued and before the dialog
            // closes.
            SessionManager.clearSession(getContext());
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
        // The buttons come from the custom layout rather than from AlertDialog, so a positive
        // click keeps the dialog open until the response arrives.
        switch(v.getId()){
            case R.id.button_negative:
                dismiss();
                break;
            case R.id.button_positive:
                requestPasswordUpdate(this.oldPasswordField.getText().toString(), this.newPasswordField.getText().toString());
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(updateCall != null){
            updateCall.cancel();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.dialog_password_update, null);

        oldPasswordField = rootView.findViewById(R.id.edit_text_password_old);
        newPasswordField = rootView.findViewById(R.id.edit_text_password_new);

        Button positiveButton = rootView.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(this);
        Button negativeButton = rootView.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(this);

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.user_password_update_title);
        builder.setView(rootView);

        return builder.create();
    }
}
