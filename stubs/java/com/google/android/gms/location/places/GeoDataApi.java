// Stand-in for the old Places GeoDataApi: the predictions are the addresses that the client's
// Geocoder finds for the text; a place id ("lat,lng") names one of them for getPlaceById.
package com.google.android.gms.location.places;

import android.location.Address;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeoDataApi {

    private static final int MAX_RESULTS = 5;

    private final Map<String, Place> found = new ConcurrentHashMap<>();

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        PendingResult<AutocompletePredictionBuffer> result = new PendingResult<>();
        // bounds and filter are ignored here, whereas Places biases results to the bounds and
        // applies the filter.
        if (Build.VERSION.SDK_INT >= 33) {
            client.geocoder.getFromLocationName(query, MAX_RESULTS, new android.location.Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    result.setResult(predictions(query, addresses));
                }

                @Override
                public void onError(String message) {
                    result.setResult(new AutocompletePredictionBuffer(new Status(false)));
                }
            });
        } else {
            new Thread(() -> {
                try {
                    result.setResult(predictions(query, client.geocoder.getFromLocationName(query, MAX_RESULTS)));
                } catch (IOException e) {
                    result.setResult(new AutocompletePredictionBuffer(new Status(false)));
                }
            }).start();
        }
        return result;
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        PlaceBuffer places = new PlaceBuffer(new Status(true));
        for (String id : placeIds) {
            if (found.containsKey(id)) {
                places.add(found.get(id));
            }
        }
        PendingResult<PlaceBuffer> result = new PendingResult<>();
        // Only ids returned by earlier predictions of this same object are known, and one unknown
        // id fails the whole lookup; Places resolves any valid place id.
        result.setResult(places.size() == placeIds.length ? places : new PlaceBuffer(new Status(false)));
        return result;
    }

    private AutocompletePredictionBuffer predictions(String query, List<Address> addresses) {
        AutocompletePredictionBuffer predictions = new AutocompletePredictionBuffer(new Status(true));
        for (Address address : addresses) {
            if (address.hasLatitude() && address.hasLongitude()) {
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
                String id = latLng.latitude + "," + latLng.longitude;
                found.put(id, new Place(address.getFeatureName() != null ? address.getFeatureName() : line, line, latLng));
                predictions.add(new AutocompletePrediction(id, line, query));
            }
        }
        return predictions;
    }
}
