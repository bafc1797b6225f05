// Stand-in for the Places SDK's Autocomplete: starts the AutocompleteActivity stand-in and reads its Place.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    public static Place getPlaceFromIntent(Intent intent) {
        return (Place) intent.getSerializableExtra(AutocompleteActivity.EXTRA_PLACE);
    }

    public static class IntentBuilder {

        private final ArrayList<Place.Field> fields;

        /**
         * The mode is dropped: every mode opens the same screen, unlike the Places SDK.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.fields = new ArrayList<>(fields);
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(AutocompleteActivity.EXTRA_FIELDS, fields);
        }
    }
}
