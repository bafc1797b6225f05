// Stand-in for the Places SDK's autocomplete screen: Geocoder looks up the text typed in the
// field, each address found is a button, and the one tapped goes back as a Place (RESULT_OK);
// a Geocoder error ends it with RESULT_ERROR. The geocoder and views are public for tests.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.List;

public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = RESULT_FIRST_USER;

    static final String EXTRA_FIELDS = "FIELDS";
    static final String EXTRA_PLACE = "PLACE";

    private static final int MAX_RESULTS = 5;

    public Geocoder geocoder;
    public EditText query;
    public LinearLayout results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
        query = new EditText(this);
        query.setSingleLine();
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        results = new LinearLayout(this);
        results.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(results);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(scroll);
        setContentView(root);
    }

    private void search(String text) {
        results.removeAllViews();
        if (text.trim().isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> show(text, addresses));
                }

                @Override
                public void onError(String message) {
                    runOnUiThread(() -> fail());
                }
            });
        } else {
            new Thread(() -> {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(text, MAX_RESULTS);
                    runOnUiThread(() -> show(text, addresses));
                } catch (IOException e) {
                    runOnUiThread(this::fail);
                }
            }).start();
        }
    }

    private void show(String text, List<Address> addresses) {
        // An answer to text that has changed since is stale.
        if (!text.equals(query.getText().toString())) {
            return;
        }
        for (Address address : addresses) {
            if (address.hasLatitude() && address.hasLongitude()) {
                Button button = new Button(this);
                button.setText(line(address));
                button.setOnClickListener(v -> pick(address));
                results.addView(button);
            }
        }
    }

    private void pick(Address address) {
        List<?> fields = (List<?>) getIntent().getSerializableExtra(EXTRA_FIELDS);
        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
        String name = address.getFeatureName() != null ? address.getFeatureName() : line(address);
        // The ID is the coordinates joined by a comma, not a Places place ID, so it cannot be
        // looked up again through the Places SDK.
        Place place = new Place(
                fields.contains(Place.Field.ID) ? latLng.latitude + "," + latLng.longitude : null,
                fields.contains(Place.Field.NAME) ? name : null,
                fields.contains(Place.Field.LAT_LNG) ? latLng : null,
                fields.contains(Place.Field.ADDRESS) ? line(address) : null);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, place));
        finish();
    }

    private void fail() {
        // No Status is put in the result, unlike the Places SDK, whose error result carries one
        // for Autocomplete.getStatusFromIntent.
        setResult(RESULT_ERROR);
        finish();
    }

    private static String line(Address address) {
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
    }
}
