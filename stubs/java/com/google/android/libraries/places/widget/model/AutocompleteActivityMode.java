// Stand-in for the Places SDK's AutocompleteActivityMode (the stand-in screen looks the same in every mode).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
