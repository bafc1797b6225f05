/*
 * Uploads an Image under the locale's JSON:API file path and returns the server's reply as an
 * Image.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.Image;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ImageService {

    /**
     * Needs a signed-in user; the reply is the stored file--image with its id and fid.
     */
    @POST("{locale}/jsonapi/file/image")
    Call<Image> upload(@Path("locale") String locale, @Body Image image);
}
