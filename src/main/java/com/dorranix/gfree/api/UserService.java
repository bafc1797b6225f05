/*
 * Mixes JSON:API user resources with plain "_format=json" endpoints. Only paths containing
 * "/jsonapi/" get JSON:API headers. None is marked Skip-Auth, so each call carries the stored
 * token when one exists. JSON:API paths take a uuid, while the password update takes a numeric
 * uid.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.PasswordUpdate;
import com.dorranix.gfree.models.Question;
import com.dorranix.gfree.models.Registration;
import com.dorranix.gfree.models.User;
import com.dorranix.gfree.models.UserId;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Interface for User operations
 */
public interface UserService {
    @GET("{locale}/jsonapi/user/user/{uuid}")
    Call<User> getUser(@Path("locale") String locale, @Path("uuid") String uuid);

    /**
     * include=user_picture adds the picture resource to the response.
     */
    @GET("{locale}/jsonapi/user/user/{uuid}?include=user_picture")
    Call<User> getUserWithPicture(@Path("locale") String locale, @Path("uuid") String uuid);

    /**
     * show_hidden=true asks for hidden questions too. The reply maps string keys to Question.
     */
    @GET("{locale}/api/registration-profiles?type=registration_profiles&_format=json&show_hidden=true")
    Call<Map<String, Question>> getRegistrationQuestions(@Path("locale") String locale);

    @GET("{locale}/api/user/current?_format=json")
    Call<UserId> getCurrentUserId(@Path("locale") String locale);

    /**
     * PATCH sends the User as a JSON:API body to the uuid path.
     */
    @PATCH("{locale}/jsonapi/user/user/{uuid}")
    Call<Void> updateUser(
            @Path("locale") String locale,
            @Path("uuid") String userUuid,
            @Body User user);

    /**
     * Addressed by the numeric uid rather than the uuid, and sent as plain JSON without JSON:API
     * headers.
     */
    @PATCH("{locale}/user/{uid}?_format=json")
    Call<Void> updatePassword(
            @Path("locale") String locale,
            @Path("uid") Integer currentUserId,
            @Body PasswordUpdate passwordUpdate);

    /**
     * Not marked Skip-Auth, so a saved token is still attached if one exists.
     */
    @POST("{locale}/user/register?_format=json")
    Call<Void> register(
            @Path("locale") String locale,
            @Body Registration registration);

    /**
     * Sent as form fields, not JSON, to a path outside "/jsonapi/".
     */
    @FormUrlEncoded
    @POST("{locale}/social-link?_format=json")
    Call<Void> linkSocialAccount(
            @Path("locale") String locale,
            @Field("provider_name") String providerName,
            @Field("identity_token") String oneAll_identity_token,
            @Field("user_token") String drupal_user_token
    );
}
