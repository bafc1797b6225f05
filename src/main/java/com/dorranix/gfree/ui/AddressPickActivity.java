/*
 * Lets the user search for a place and returns the chosen address to the caller. The caller passes
 * a starting address through createIntent, and the same LOCATION extra carries the result back.
 * While the text field has focus, each edit sends an autocomplete request whose predictions fill
 * the suggestion list. Tapping a suggestion, or pressing Done to take the first one, fetches that
 * place by id, builds an address from it plus a geocoder lookup, stores it in location and
 * finishes with RESULT_OK. The clear button sets location to null, and the toolbar close button
 * finishes without setting a result.
 */
package com.dorranix.gfree.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorranix.gfree.R;
import com.dorranix.gfree.adapters.OnItemClickListener;
import com.dorranix.gfree.adapter.SuggestionAdapter;
import com.dorranix.gfree.util.DividerItemDecoration;
import com.dorranix.gfree.models.Address;
import com.dorranix.gfree.models.Suggestion;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.List;

public class AddressPickActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener
        , TextView.OnEditorActionListener, OnItemClickListener
        , GoogleApiClient.OnConnectionFailedListener, ResultCallback<AutocompletePredictionBuffer> {
    /**
     * Address that returnResult sends back; it starts from the intent extra, is replaced after a
     * place lookup and becomes null when the user clears it.
     */
    private Address location;
    private SuggestionAdapter suggestionAdapter;
    private EditText editText;
    private SuggestionWatcher suggestionWatcher;
    private GoogleApiClient apiClient;

    /**
     * The LOCATION key must match the key that onCreate reads with getSerializableExtra and that
     * returnResult writes.
     */
    public static Intent createIntent(Context context, Address location) {
        Intent intent = new Intent(context, AddressPickActivity.class);
        intent.putExtra("LOCATION", location);
        return intent;
    }

    /**
     * A null or default address empties the field, and any other address shows its name. setText
     * fires the text watchers, so the clear button's icon follows the new text.
     */
    private void setLocation(Address location) {
        this.location = location;
        if (this.location == null) {
            editText.setText(null);
        } else if (this.location.isDefault()) {
            editText.setText(null);
        } else {
            editText.setText(location.getName());
        }
        suggestionAdapter.clearItems();
    }

    /**
     * The lookup is asynchronous. The callback always releases the buffer and finishes, so a
     * failed or empty lookup returns whatever location held before.
     */
    private void fetchPlace(String placeId) {
        Places.GeoDataApi.getPlaceById(apiClient, placeId)
                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer result) {
                        if (result.getStatus().isSuccess()) {
                            if (result.get(0) != null) {
                                Place place = result.get(0);
                                Address location = new Address(place.getName().toString(),
                                        place.getLatLng());
                                location.setStreet(place.getAddress().toString());
                                // Geocoder failures are caught so the place name, coordinates and
                                // street are still kept. Fields are set in order, so a failure
                                // keeps the earlier ones: a postal code with letters makes
                                // parseInt throw last, leaving only the zip unset.
                                try {
                                    Geocoder geocoder = new Geocoder(getBaseContext());
                                    List<android.location.Address> addresses = geocoder.getFromLocation(
                                            place.getLatLng().latitude, place.getLatLng().longitude, 1);
                                    // An empty geocoder result makes get(0) throw inside the try,
                                    // so that case also keeps only the name, coordinates and
                                    // street.
                                    android.location.Address androidAddress = addresses.get(0);
                                    location.setCity(androidAddress.getLocality());
                                    location.setCounty(androidAddress.getSubAdminArea());
                                    location.setCountry(androidAddress.getCountryCode());
                                    location.setZip(Integer.parseInt(androidAddress.getPostalCode()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Storing the new address here is what makes returnResult, called
                                // just below, send it back.
                                setLocation(location);
                            }
                        }
                        // Release comes after every read from the buffer, because place belongs to
                        // it.
                        result.release();
                        returnResult();
                    }
                });
    }

    /**
     * location may be null at this point if the user cleared it, and the caller then receives a
     * null extra.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("LOCATION", location);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Left empty; SuggestionWatcher checks isConnected first, so no request is sent while the
     * client is disconnected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Receives the predictions requested by SuggestionWatcher. getFullText applies the bold style
     * to the parts that match the query, and a new span is made for each prediction.
     */
    @Override
    public void onResult(AutocompletePredictionBuffer result) {
        if (result.getStatus().isSuccess()) {
            List<Suggestion> suggestions = new ArrayList<>();
            for (AutocompletePrediction prediction : result) {
                StyleSpan style = new StyleSpan(Typeface.BOLD);
                suggestions.add(new Suggestion(prediction.getPlaceId(),
                        prediction.getFullText(style)));
            }

            suggestionAdapter.setItems(suggestions);
        } else {
            // A failed request empties the list rather than leaving stale suggestions.
            suggestionAdapter.clearItems();
        }

        result.release();
    }

    @Override
    public void onItemClick(Object data) {
        if (data instanceof Suggestion) {
            Suggestion suggestion = (Suggestion) data;
            fetchPlace(suggestion.getId());
        }
    }

    @Override
    public void onClick(View view) {
        // The clear button reaches this method only while the field has text, because
        // ClearButtonWatcher sets this listener only then.
        switch (view.getId()) {
            case R.id.button_clear_location:
                setLocation(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_address_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.pick_address_title));
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        // Finishing without setResult gives the caller RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressPickActivity.this.finish();
            }
        });

        // Null when the caller passed no LOCATION extra.
        location = (Address) getIntent().getSerializableExtra("LOCATION");

        ImageButton clearButton = findViewById(R.id.button_clear_location);
        editText = findViewById(R.id.edit_text_location);
        editText.setOnEditorActionListener(this);
        // The watcher is added before the initial setText below, so a prefilled name already shows
        // the close icon.
        editText.addTextChangedListener(new ClearButtonWatcher(clearButton));
        editText.setOnFocusChangeListener(this);
        if (location != null && !location.isDefault()) {
            editText.setText(location.getName());
        }

        suggestionAdapter = new SuggestionAdapter();
        suggestionAdapter.setOnItemClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                ContextCompat.getDrawable(this,
                        R.drawable.horizontal_list_divider)
                , false, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(suggestionAdapter);

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // reports unresolved failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    /**
     * Done returns true whether or not a suggestion was found, so with an empty list the key does
     * nothing; any other action returns false and keeps its default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (v.getId() == R.id.edit_text_location) {
                if (suggestionAdapter.getItemCount() > 0) {
                    // The first listed suggestion is taken as the user's choice.
                    Suggestion suggestion = (Suggestion) suggestionAdapter.getItems().get(0);
                    fetchPlace(suggestion.getId());
                }
            } else {
                returnResult();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Predictions are requested only while the field has focus, so text set by code on an
     * unfocused field sends no request. The null checks stop the watcher from being added twice or
     * removed when absent.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (suggestionWatcher == null) {
                suggestionWatcher = new SuggestionWatcher();
                editText.addTextChangedListener(suggestionWatcher);
            }
        } else {
            if (suggestionWatcher != null) {
                editText.removeTextChangedListener(suggestionWatcher);
                suggestionWatcher = null;
            }
        }
    }

    /**
     * Empty text restores the button's original drawable and makes it unclickable; any text shows
     * the close icon and routes clicks to the activity's onClick.
     */
    private class ClearButtonWatcher implements TextWatcher {
        private ImageButton button;
        private Drawable defaultIcon;

        private ClearButtonWatcher(ImageButton button) {
            this.button = button;
            // Captured once, so the icon from the layout can be restored whenever the text becomes
            // empty.
            defaultIcon = button.getDrawable();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                button.setImageDrawable(defaultIcon);
                button.setOnClickListener(null);
                button.setClickable(false);
            } else {
                button.setImageResource(R.drawable.ic_close_black_24dp);
                button.setOnClickListener(AddressPickActivity.this);
                button.setClickable(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Sends one request per text change with no delay between them; results arrive in the
     * activity's onResult.
     */
    private class SuggestionWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (apiClient != null && apiClient.isConnected()) {
                String request = editText.getText().toString();
                AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                        .build();
                // Null bounds give no location bias, and the filter has no place type set.
                Places.GeoDataApi.getAutocompletePredictions(apiClient, request, null, typeFilter)
                        .setResultCallback(AddressPickActivity.this);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
