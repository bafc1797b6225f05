/*
 * Holds an OAuth token read by Moshi, with a token type, access token, refresh token and expiry.
 * One constructor takes a relative expiresIn, and the other takes an absolute expiresAt in seconds
 * since the epoch. isExpired reads only expiresAt, which the expiresIn constructor leaves unset.
 */
package com.dorranix.gfree.models;

import android.text.TextUtils;
import android.util.Log;

import com.squareup.moshi.Json;

public class AccessToken {

    @Json(name = "token_type")
    private String tokenType;

    @Json(name = "access_token")
    private String accessToken;

    @Json(name = "refresh_token")
    private String refreshToken;

    @Json(name = "expires_in")
    private double expiresIn;

    /**
     * Absolute expiry in seconds since the epoch, compared with currentTimeMillis / 1000.
     */
    private long expiresAt;

    public AccessToken(String tokenType, String accessToken, String refreshToken, double expiresIn) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public AccessToken(String tokenType, String accessToken, String refreshToken, long expiresAt) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the relative expiresIn, not expiresAt.
     */
    public double getExpiry() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        if (TextUtils.isEmpty(tokenType)) {
            // A null or empty type falls back to "Bearer".
            return "Bearer";
        }
        return tokenType;
    }

    public boolean isExpired() {
        long current = System.currentTimeMillis() / 1000;
        Log.d("OAuth isExpired", "" + (current > expiresAt - 30) + " Expiry: " + expiresAt);
        // treat the token as expired 30 seconds before its expiry time
        return current > expiresAt - 30;
    }
}
