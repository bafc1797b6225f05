/*
 * Converts between a LatLng and the single comma-separated string Moshi reads or writes for it.
 */
package com.dorranix.gfree.api;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

/**
 * A LatLng as the API writes positions: "lat,lng".
 */
public class LatLngAdapter extends JsonAdapter<LatLng> {

    @Override
    public LatLng fromJson(JsonReader reader) throws IOException {
        String[] split = reader.nextString().split(",");
        // For example "52.5,13.4" gives LatLng(52.5, 13.4). A string without a comma throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        return new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
    }

    @Override
    public void toJson(JsonWriter writer, LatLng value) throws IOException {
        // Writes the doubles with Java's default formatting, so fromJson reads back the same
        // values.
        writer.value(value.latitude + "," + value.longitude);
    }
}
