/*
 * Declares Retrofit calls that POST form-encoded fields to the locale-prefixed token endpoint.
 * Because each path contains "/oauth/token", AuthInterceptor in ApiFactory attaches no
 * Authorization header, and because it lacks "/jsonapi/", no JSON:API headers are added.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.AccessToken;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Interface for authenticating against /oauth/token endpoint
 */
public interface OAuthService {
    /**
     * grant_type is sent exactly as the caller gives it, and a success body is read into
     * AccessToken.
     */
    @FormUrlEncoded
    @POST("{locale}/oauth/token")
    Call<AccessToken> loginWithEmail(
            @Path("locale") String locale,
            @Field("grant_type") String grant_type,
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("email") String email,
            @Field("password") String password
    );

    /**
     * When the saved token is expired, AuthInterceptor calls this synchronously with grant type
     * "refresh_token". A successful body replaces the saved token.
     */
    @FormUrlEncoded
    @POST("{locale}/oauth/token")
    Call<AccessToken> refreshAccessToken(
            @Path("locale") String locale,
            @Field("grant_type") String grant_type,
            @Field("refresh_token") String refresh_token,
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret
    );

    /**
     * The reply is read as a plain map rather than an AccessToken.
     */
    @FormUrlEncoded
    @POST("{locale}/oauth/token")
    Call<Map<String, Object>> loginWithOneAll(
            @Path("locale") String locale,
            @Field("grant_type") String grant_type,
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("oneall_token") String oneall_token
    );
}
