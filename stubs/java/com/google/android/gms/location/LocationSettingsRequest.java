// Stand-in for Play services' LocationSettingsRequest: the requests whose settings are checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * build returns the builder's single request, where Play services builds a new one.
 */
public final class LocationSettingsRequest {

    final List<LocationRequest> requests = new ArrayList<>();

    public static final class Builder {

        private final LocationSettingsRequest request = new LocationSettingsRequest();

        public Builder addLocationRequest(LocationRequest locationRequest) {
            request.requests.add(locationRequest);
            return this;
        }

        public LocationSettingsRequest build() {
            return request;
        }
    }
}
