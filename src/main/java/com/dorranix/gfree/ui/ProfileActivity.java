/*
 * Loads the signed-in user from UserService, fills the form from it, and writes the form back into
 * the same User object before sending it with updateUser. A ViewFlipper switches between loading,
 * form and error panels, and the error panel's retry calls loadUser again. The country and region
 * spinners are linked through onItemSelected, which rebuilds the region list from the chosen
 * country's Area. Both calls are kept in fields so that a newer save can replace an older one and
 * onDestroy can cancel them. A fragment lifecycle callback closes the screen once a password
 * change has ended the session.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorranix.gfree.R;
import com.dorranix.gfree.api.ApiFactory;
import com.dorranix.gfree.api.UserService;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.ApiError;
import com.dorranix.gfree.models.Area;
import com.dorranix.gfree.models.User;
import com.dorranix.gfree.util.CountryLoader;
import com.dorranix.gfree.widget.NotificationView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's account: avatar, mail and the registration form's fields, saved with
 * updateUser. Opens the password change, after which the session is gone, and logs out.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, Callback<User>,
        AdapterView.OnItemSelectedListener, Toolbar.OnMenuItemClickListener {

    /**
     * The constants' order must match the child order of view_flipper, because their ordinal() is
     * passed to setDisplayedChild as the child index.
     */
    private enum ContentState {
        LOADING,
        CONTENT,
        NOTIFICATION
    }

    private ViewFlipper viewFlipper;
    private NotificationView notificationView;
    private ImageView avatarView;
    private TextView mailView;
    private EditText usernameField;
    private EditText firstNameField;
    private EditText surnameField;
    private Spinner genderSpinner;
    private Spinner countrySpinner;
    private Spinner regionSpinner;
    private View regionButton;

    /**
     * Null when countries.json can't be read. Then the country spinner gets no adapter and no
     * listener, and saveUser leaves country and county untouched.
     */
    private List<Area> countries;
    /**
     * Set from the load response. saveUser edits and sends this same instance, so fields the form
     * lacks keep their loaded values.
     */
    private User user;
    /**
     * Kept so onDestroy can cancel a load that is still in flight.
     */
    private Call<User> userCall;
    /**
     * The latest save. saveUser cancels the previous one before starting another.
     */
    private Call<Void> saveCall;

    /**
     * Returns the LoginActivity if not signed in yet.
     */
    public static Intent createIntent(Context context) {
        if (SessionManager.getUser(context) == null) {
            return LoginActivity.createIntentWithHint(context, context.getString(R.string.notification_logged_out_profile));
        }
        return new Intent(context, ProfileActivity.class);
    }

    private void loadUser() {
        // The loading panel shows until onResponse or onFailure swaps it for the form or the error
        // panel.
        viewFlipper.setDisplayedChild(ContentState.LOADING.ordinal());
        UserService service = ApiFactory.createService(this, UserService.class);
        // The user id comes from the stored session, and the reply arrives through this activity's
        // onResponse and onFailure.
        userCall = service.getUserWithPicture(ApiFactory.getLocaleTag(), SessionManager.getUserId(this));
        userCall.enqueue(this);
    }

    private void showUser() {
        if (user.getUserPicture() != null) {
            // Picasso loads the thumbnail asynchronously. Without a picture, the avatar keeps
            // whatever the layout shows.
            Picasso.get().load(user.getUserPicture().getThumbnailUrl()).into(avatarView);
        }
        mailView.setText(user.getMail());
        usernameField.setText(user.getUsername());
        firstNameField.setText(user.getFirstname());
        surnameField.setText(user.getSurname());
        // indexOf gives -1 for a gender that is null or not in genderValues, and Math.max turns
        // that into 0, so an unknown stored value shows the first choice.
        genderSpinner.setSelection(Math.max(0, Arrays.asList(RegisterActivity.genderValues).indexOf(user.getGender())));
        // A change of the country selection calls onItemSelected, which fills the region spinner
        // and selects the user's county. With no matching code, the current country stays
        // selected.
        for (int i = 0; countries != null && i < countries.size(); i++) {
            if (countries.get(i).getCode().equals(user.getCountry())) {
                countrySpinner.setSelection(i);
            }
        }
        viewFlipper.setDisplayedChild(ContentState.CONTENT.ordinal());
    }

    private void saveUser() {
        // Requires user from a finished load, because the form values are written into it in
        // place.
        user.setUsername(usernameField.getText().toString());
        user.setFirstname(firstNameField.getText().toString());
        user.setSurname(surnameField.getText().toString());
        user.setGender(RegisterActivity.genderValues[genderSpinner.getSelectedItemPosition()]);
        if (countries != null) {
            Area country = countries.get(countrySpinner.getSelectedItemPosition());
            user.setCountry(country.getCode());
            // A country with no regions clears the county. Otherwise the selected position indexes
            // the same region list that the spinner's adapter was built from.
            user.setCounty(country.hasRegions() ? country.getRegions().get(regionSpinner.getSelectedItemPosition()).getCode() : null);
        }
        if (saveCall != null) {
            // Cancelling makes the older call's onFailure see isCanceled and stay silent, so only
            // the latest save reports.
            saveCall.cancel();
        }
        UserService service = ApiFactory.createService(this, UserService.class);
        saveCall = service.updateUser(ApiFactory.getLocaleTag(), SessionManager.getUserId(this), user);
        saveCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), R.string.profile_saved, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // A failed reply's body is parsed as ApiError for its message. Any exception
                    // while parsing or reading it falls back to the generic server error text.
                    ApiError error = ApiFactory.getResponseConverter(ProfileActivity.this, ApiError.class).convert(response.errorBody());
                    Toast.makeText(getApplicationContext(), error.getMessage(ProfileActivity.this), Toast.LENGTH_LONG).show();
                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(), R.string.error_server_error_description, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A cancelled save, whether replaced by a newer one or stopped in onDestroy, shows
                // nothing.
                if (!call.isCanceled()) {
                    Toast.makeText(getApplicationContext(), R.string.error_network_connection_description, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showError(int icon, int title, int description, int retry) {
        notificationView.setIcon(icon);
        notificationView.setTitle(title);
        notificationView.setDescription(description);
        // Retry reloads the user, which switches back to the loading panel first.
        notificationView.setActionRes(retry, new NotificationView.ActionListener() {
            @Override
            public void onActionClick() {
                loadUser();
            }
        });
        viewFlipper.setDisplayedChild(ContentState.NOTIFICATION.ordinal());
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // A successful reply with no body is treated like a server error.
        if (response.isSuccessful() && response.body() != null) {
            user = response.body();
            showUser();
        } else {
            showError(R.drawable.ic_server_error, R.string.error_server_error_title,
                    R.string.error_server_error_description, R.string.error_server_error_retry);
        }
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        // userCall is cancelled only in onDestroy, when no panel should change.
        if (call.isCanceled()) {
            return;
        }
        showError(R.drawable.ic_no_connection, R.string.error_network_connection_title,
                R.string.error_network_connection_description, R.string.error_network_connection_retry);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                saveUser();
                break;
            case R.id.button_password_update:
                // The dialog gets the user's internal id. Closing this screen after a successful
                // change is left to the fragment callback registered in onCreate.
                PasswordUpdateDialog.newInstance(user.getInternalId()).show(getSupportFragmentManager(), "password_update");
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            // With the session cleared, createIntent sends the next visit to the login screen.
            SessionManager.clearSession(this);
            finish();
            return true;
        }
        return false;
    }

    /**
     * The region spinner follows the country, and keeps the user's region when it is one of them.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the country spinner registers this listener, and the check ignores any other.
        if (parent.getId() != countrySpinner.getId()) {
            return;
        }
        // countries is non-null here, because the listener is set only after it loads.
        Area country = countries.get(position);
        if (country.hasRegions()) {
            regionSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, country.getRegions()));
            // user is still null if this runs before the load completes. In that case the first
            // region stays selected.
            for (int i = 0; user != null && i < country.getRegions().size(); i++) {
                if (country.getRegions().get(i).getCode().equals(user.getCounty())) {
                    regionSpinner.setSelection(i);
                }
            }
        }
        // Countries without regions hide the region row. The region spinner keeps its old adapter,
        // which saveUser then ignores.
        regionButton.setVisibility(country.hasRegions() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_title);
        toolbar.inflateMenu(R.menu.menu_profile);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewFlipper = findViewById(R.id.view_flipper);
        notificationView = findViewById(R.id.notification_view);
        avatarView = findViewById(R.id.image_view_avatar);
        mailView = findViewById(R.id.text_view_mail);
        usernameField = findViewById(R.id.edit_text_username);
        firstNameField = findViewById(R.id.edit_text_name);
        surnameField = findViewById(R.id.edit_text_surname);
        genderSpinner = findViewById(R.id.spinner_gender);
        countrySpinner = findViewById(R.id.spinner_country);
        regionSpinner = findViewById(R.id.spinner_region);
        regionButton = findViewById(R.id.button_region);
        findViewById(R.id.button_save).setOnClickListener(this);
        findViewById(R.id.button_password_update).setOnClickListener(this);

        // The positions of R.array.gender are mapped through RegisterActivity.genderValues in
        // showUser and saveUser, so the two lists must stay in the same order.
        genderSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.gender, android.R.layout.simple_spinner_dropdown_item));
        countries = CountryLoader.loadCountries(this);
        if (countries != null) {
            countrySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries));
            countrySpinner.setOnItemSelectedListener(this);
        }

        // A successful password change clears the session as its dialog closes: the profile closes too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                // Runs for every fragment directly in this manager (the false flag leaves out
                // nested ones), so any dialog that closes after the session ends also closes the
                // screen.
                if (SessionManager.getUser(ProfileActivity.this) == null) {
                    finish();
                }
            }
        }, false);

        // Starts the load only after the views and spinners exist, since its callbacks fill them.
        loadUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled calls report to onFailure, which returns without touching the destroyed views.
        if (userCall != null) {
            userCall.cancel();
        }
        if (saveCall != null) {
            saveCall.cancel();
        }
    }
}
