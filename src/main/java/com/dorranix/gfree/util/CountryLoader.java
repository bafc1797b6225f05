/*
 * Reads the bundled country list with Moshi and returns a new list on every call.
 */
package com.dorranix.gfree.util;

import android.content.Context;

import com.dorranix.gfree.models.Area;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okio.Okio;

public class CountryLoader {

    /**
     * The countries, with their regions, from assets/countries.json in file order; null if it
     * can't be read.
     */
    public static List<Area> loadCountries(Context context) {
        // try-with-resources closes the asset stream on success and on failure.
        try (InputStream in = context.getAssets().open("countries.json")) {
            return new Moshi.Builder().build().<List<Area>>adapter(Types.newParameterizedType(List.class, Area.class))
                    .fromJson(Okio.buffer(Okio.source(in)));
        } catch (IOException e) {
            // A missing or unreadable file gives null, which callers must check.
            return null;
        }
    }
}
