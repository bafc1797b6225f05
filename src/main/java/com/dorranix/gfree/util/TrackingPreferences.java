/*
 * Keeps a sign-up flag per contest and the last time the contest hint was shown, in the private
 * "tracking" preferences file.
 */
package com.dorranix.gfree.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Contest sign-ups and when the contest hint was last shown, in seconds.
 */
public class TrackingPreferences {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
    }

    public static boolean isSignedUpForContest(Context context, Integer contestId) {
        // Each contest has its own key, contest_ followed by the id, and ids never saved read
        // false.
        return preferences(context).getBoolean("contest_" + contestId, false);
    }

    public static void saveSignedUpContest(Context context, Integer contestId) {
        preferences(context).edit().putBoolean("contest_" + contestId, true).apply();
    }

    public static long getHintShownTime(Context context) {
        // 0 means the hint was never recorded.
        return preferences(context).getLong("hint_shown", 0);
    }

    public static void recordHintShown(Context context) {
        // Stored as seconds since the epoch, so compare it with current millis divided by 1000.
        // apply writes in the background.
        preferences(context).edit().putLong("hint_shown", System.currentTimeMillis() / 1000).apply();
    }
}
