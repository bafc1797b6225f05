// Stand-in for the old Places PlaceBuffer: a plain list with a status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public final class PlaceBuffer extends ArrayList<Place> {

    private final Status status;

    PlaceBuffer(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void release() {
        clear();
    }
}
