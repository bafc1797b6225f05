/*
 * Edits a search term and a location and returns both to the calling activity as a result. The
 * location field never takes typed input: gaining focus, a click or the Done action opens the
 * Places autocomplete overlay, and onActivityResult stores the chosen place. ClearButtonWatcher
 * turns each field's trailing icon into a clear button while the field has text; clearing the
 * location falls back to the device's last known location. returnResult packs the term and the
 * Address under the same extra keys newIntent uses, so the caller can reopen the screen with the
 * previous values.
 */
package com.dorranix.gfree.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorranix.gfree.R;
import com.dorranix.gfree.managers.LocationProvider;
import com.dorranix.gfree.models.Address;
import com.dorranix.gfree.widget.NotificationView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * Request code that onActivityResult uses to recognise the autocomplete result.
     */
    private static int placeRequestCode = 1;

    private EditText searchField;
    private EditText locationField;
    private ImageButton clearSearchButton;
    private ImageButton clearLocationButton;

    /**
     * The location that returnResult sends back; it may be null, or an Address for which isDefault
     * is true, and in both cases the location field stays empty.
     */
    private Address location;
    private NotificationView notificationView;

    //region Utilities

    // return search term and location to previous activity as intent result
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("SEARCH_TERM", searchField.getText().toString());
        // location can be null, which happens when clearing found no device location.
        intent.putExtra("LOCATION", location);
        setResult(RESULT_OK, intent);
        finish();
    }

    //endregion

    public static Intent newIntent(Context context, String searchTerm, Address location, boolean showLocationAutocomplete) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("SEARCH_TERM", searchTerm);
        intent.putExtra("LOCATION", location);
        intent.putExtra("FOCUS_LOCATION", showLocationAutocomplete);
        return intent;
    }

    //region Location Search

    // open google location search dialog
    private void launchPlaceAutocomplete() {
        // Asks only for id, name and coordinates, which is all setLocation needs to build an
        // Address.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields).build(this);
        startActivityForResult(intent, placeRequestCode);
    }

    // set location based on current device location
    private void useCurrentLocation() {
        LocationProvider locationProvider = LocationProvider.getInstance();
        LatLng currentLocation = locationProvider.getLastLocation();
        // Without a last known location the location is cleared to null.
        if (currentLocation != null) {
            Address address = new Address(getString(R.string.pois_current_location), currentLocation, true);
            setLocation(address);
        } else {
            setLocation(null);
        }
    }

    // set location and update location text field
    private void setLocation(Address location) {
        this.location = location;
        // A null or default location leaves the field blank; a real one shows its name and drops
        // focus, so focusing the field again opens autocomplete again.
        if (location == null || location.isDefault()) {
            locationField.setText(null);
        } else {
            locationField.setText(location.getName());
            locationField.clearFocus();
        }
    }

    //endregion

    //region Subclasses

    // text change listener to switch between icon and button
    private class ClearButtonWatcher implements TextWatcher {

        /**
         * Toggles one trailing button between its layout icon and a clear icon as the text becomes
         * empty or non-empty; a click while clearable goes to SearchActivity.onClick, which acts
         * on the button's id.
         */
        private ImageButton button;
        private Drawable originalIcon;

        private ClearButtonWatcher(ImageButton button) {
            this.button = button;
            // The icon is saved when the watcher is created, so it can be restored once the field
            // is empty again.
            originalIcon = button.getDrawable();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                // no text so show original icon and disable click
                button.setImageDrawable(originalIcon);
                button.setOnClickListener(null);
                button.setClickable(false);
            } else {
                // text so replace icon with button and enable click
                button.setImageResource(R.drawable.ic_close_black_24dp);
                button.setOnClickListener(SearchActivity.this);
                button.setClickable(true);
            }
        }
    }

    //endregion

    //region OnActivityResult

    // intent result listener to receive location search response
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == placeRequestCode) {
            // A picked place replaces the location; if a search term is already typed, the screen
            // returns at once, so choosing a place finishes a search that already has a term.
            if (resultCode == RESULT_OK) {
                resetNotification();
                Place place = Autocomplete.getPlaceFromIntent(data);
                // With no place in the result, the location is left unchanged.
                if (place == null) {
                    return;
                }
                setLocation(new Address(place.getName(), place.getLatLng()));
                // if a search term was typed, immediately return to previous activity
                if (searchField.getText().toString().length() > 0) {
                    returnResult();
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // show a search error message
                notificationView.setTitle(R.string.error_server_error_title);
                notificationView.setDescription(R.string.places_search_error);
                notificationView.setIcon(R.drawable.ic_server_error);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //endregion

    //region onClicks

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The location field's clear button resets the location to the device's current
            // position rather than leaving it empty.
            case R.id.button_clear_location:
                // set current location as search location
                useCurrentLocation();
                break;
            case R.id.edit_text_location:
                // launch location search dialog
                launchPlaceAutocomplete();
                break;
            case R.id.button_clear_search:
                // clear search text
                searchField.setText(null);
                break;
            case R.id.button_search:
                // return search term
                returnResult();
                break;
        }
    }

    //endregion

    private void resetNotification() {
        // Clears the title and description and shows the empty-search icon; it runs at startup and
        // after each successful place pick.
        notificationView.setIcon(R.drawable.ic_search_empty);
        notificationView.setTitle("");
        notificationView.setDescription("");
    }

    //region Activity Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init layout and toolbar
        setContentView(R.layout.search_activity);
        notificationView = findViewById(R.id.notification_view);
        resetNotification();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.search_title));
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Read before the location field is set up, so the check below can show the name passed
        // in.
        location = (Address) getIntent().getSerializableExtra("LOCATION");
        // init views
        findViewById(R.id.button_search).setOnClickListener(this);
        clearSearchButton = findViewById(R.id.button_clear_search);
        clearLocationButton = findViewById(R.id.button_clear_location);
        // init search text field
        searchField = findViewById(R.id.edit_text_search);
        searchField.setOnEditorActionListener(this);
        // The watcher is added before setText, so an initial term already shows the clear button.
        searchField.addTextChangedListener(new ClearButtonWatcher(clearSearchButton));
        searchField.setText(getIntent().getStringExtra("SEARCH_TERM"));
        // init location text field
        locationField = findViewById(R.id.edit_text_location);
        locationField.setOnEditorActionListener(this);
        locationField.setOnClickListener(this);
        locationField.setOnFocusChangeListener(this);
        locationField.addTextChangedListener(new ClearButtonWatcher(clearLocationButton));
        if (location != null && !location.isDefault()) {
            locationField.setText(location.getName());
        }
        // show location search dialog immediately after opening if requested via intent
        if (getIntent().getBooleanExtra("FOCUS_LOCATION", false)) {
            locationField.requestFocus();
        }
    }

    // editor listener to return search result with ime action
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the Done action is handled; returning false for the others lets the system run its
        // default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        if (textView.getId() == R.id.edit_text_location) {
            // open location search dialog
            launchPlaceAutocomplete();
        } else {
            // With no real location chosen, Done on the search field moves focus to the location
            // field, which opens autocomplete through onFocusChange instead of returning.
            if (location == null || location.isDefault()) {
                // if location has none or default location, focus location field
                locationField.requestFocus();
            } else {
                // return search result to previous activity
                returnResult();
            }
        }
        return true;
    }

    // focus listener to open location while editing
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Every focus gain opens the overlay, which is why setLocation clears focus after a place
        // is chosen.
        if (hasFocus) {
            launchPlaceAutocomplete();
        }
    }

    //endregion
}
