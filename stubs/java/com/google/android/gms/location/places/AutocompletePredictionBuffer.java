// Stand-in for the old Places AutocompletePredictionBuffer: a plain list with a status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public final class AutocompletePredictionBuffer extends ArrayList<AutocompletePrediction> {

    private final Status status;

    AutocompletePredictionBuffer(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void release() {
        clear();
    }
}
