// Stand-in for Firebase Analytics (not served): logs each event and screen to android.util.Log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // Logs from any thread, where Firebase ignores setCurrentScreen calls made off the main
        // thread.
        Log.i(TAG, "screen " + screenName + " (" + screenClassOverride + ")");
    }

    public static final class Event {
        public static final String SIGN_UP = "sign_up";
    }

    public static final class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
    }
}
