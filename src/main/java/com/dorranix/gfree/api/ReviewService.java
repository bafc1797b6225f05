/*
 * Fetches and posts reviews through JSON:API comment endpoints. Neither call is marked Skip-Auth,
 * so the stored token is attached when present.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.Review;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReviewService {

    /**
     * The include loads review images and the author with picture. A null page[limit] is left out.
     */
    @GET("{locale}/jsonapi/comment/review?include=field_images,uid,uid.user_picture")
    Call<ArrayList<Review>> getReviews(
            @Path("locale") String locale,
            @Query("filter[entity_id.uuid][value]") String entityUuid,
            @Query("page[limit]") Integer maxNumberOfReviews);

    /**
     * The target entity is passed as a query filter, and the review itself is the JSON:API body.
     */
    @POST("{locale}/jsonapi/comment/review")
    Call<Void> postReview(
            @Path("locale") String locale,
            @Query("filter[entity_id.uuid][value]") String entityUuid,
            @Body Review review);
}
