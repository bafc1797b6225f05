// Stand-in for the old Places AutocompleteFilter: the stand-in filters nothing.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    public static final class Builder {

        /**
         * No type or country setters, unlike the Places builder.
         */
        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
