/*
 * Reads and writes the session fields as separate keys of one SharedPreferences file through
 * static methods, and every save uses apply. A stored access_token key is what marks a session as
 * existing: getAccessToken and getUser return null without it. clearSession wipes every key in the
 * file, favourites included.
 */
package com.dorranix.gfree.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorranix.gfree.models.AccessToken;

/**
 * The signed-in user: the OAuth token and the user's uuid, in private preferences that hold
 * CacheManager's favourites too, so that clearing the session drops them as well.
 */
public class SessionManager {

    /**
     * Package-private so CacheManager opens the same file.
     */
    static final String PREFERENCES = "session";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Stores when the token expires, now plus its expires_in; null clears the whole session.
     */
    public static void saveAccessToken(Context context, AccessToken token) {
        if (token == null) {
            clearSession(context);
            return;
        }
        preferences(context).edit()
                .putString("token_type", token.getTokenType())
                .putString("access_token", token.getAccessToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_at", System.currentTimeMillis() / 1000 + (long) token.getExpiry())
                .apply();
    }

    public static AccessToken getAccessToken(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains("access_token")) {
            return null;
        }
        // The fourth value is the stored absolute expiry, or 0 when that key is missing.
        return new AccessToken(preferences.getString("token_type", null), preferences.getString("access_token", null),
                preferences.getString("refresh_token", null), preferences.getLong("expires_at", 0));
    }

    public static void saveUserId(Context context, String uuid) {
        preferences(context).edit().putString("user_id", uuid).apply();
    }

    public static String getUserId(Context context) {
        return preferences(context).getString("user_id", null);
    }

    /**
     * The signed-in user's uuid: null unless both a token and a user id are stored.
     */
    public static String getUser(Context context) {
        // A user id left behind without a token counts as signed out.
        return getAccessToken(context) == null ? null : getUserId(context);
    }

    public static void clearSession(Context context) {
        preferences(context).edit().clear().apply();
    }
}
