/*
 * Carries a social sign-in identity, serialized under the keys provider_name, user_token and
 * identity_token. The constructor takes its arguments in the order provider, identityToken,
 * userToken, which differs from the order of the fields.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

public class SocialLink {

    @Json(name = "provider_name")
    String provider;

    @Json(name = "user_token")
    String userToken;

    @Json(name = "identity_token")
    String identityToken;

    public SocialLink(String provider, String identityToken, String userToken) {
        this.provider = provider;
        this.identityToken = identityToken;
        this.userToken = userToken;
    }

    public String getIdentityToken() {
        return this.identityToken;
    }

    public String getProvider() {
        return this.provider;
    }

    public String getUserToken() {
        return this.userToken;
    }
}
