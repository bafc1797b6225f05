/*
 * Sends a password reset request as a JSON body.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.PasswordReset;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PasswordResetService {

    /**
     * Skip-Auth makes AuthInterceptor strip this header and send the request without
     * Authorization.
     */
    @Headers("Skip-Auth: true")
    @POST("{locale}/user/password?_format=json")
    Call<Void> resetPassword(
            @Path("locale") String locale,
            @Body PasswordReset passwordReset);
}
