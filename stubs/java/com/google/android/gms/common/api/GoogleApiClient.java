// Stand-in for Play services' GoogleApiClient: with enableAutoManage it is connected while the
// activity is started, if the device has a Geocoder (its geocoder, public for tests, answers the
// old Places stand-in); else it reports the failure on start.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.Geocoder;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public final Geocoder geocoder;
    private boolean connected;

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        private final Context context;
        private FragmentActivity activity;
        private OnConnectionFailedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * clientId is ignored, while Play services throws when one activity auto-manages two
         * clients with the same id.
         */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            this.activity = activity;
            this.listener = listener;
            return this;
        }

        /**
         * The api is dropped, while Play services keeps it, and its build() throws if no Api was
         * added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(new Geocoder(context));
            if (activity != null) {
                activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                    client.connected = Geocoder.isPresent() && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
                    if (event == Lifecycle.Event.ON_START && !Geocoder.isPresent()) {
                        listener.onConnectionFailed(new ConnectionResult());
                    }
                });
            }
            return client;
        }
    }
}
