/*
 * Describes POI endpoints: JSON:API calls under "/jsonapi/", which get JSON:API headers and are
 * read as resources registered in ApiFactory, plus one plain JSON search call. Calls marked
 * Skip-Auth go out without a token. The others carry the stored token when one is saved.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.PoiAdd;
import com.dorranix.gfree.models.PoiCategory;
import com.dorranix.gfree.models.PoiDetail;
import com.dorranix.gfree.models.SearchResponse;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Interface for querying POI data and its requirements
 */
public interface PoiService {

    /**
     * include=parent loads each category's parent term in the same response.
     */
    @GET("{locale}/jsonapi/taxonomy_term/pos_category?include=parent")
    @Headers("Skip-Auth: true")
    Call<ArrayList<PoiCategory>> getPoiCategories(
            @Path("locale") String locale
    );

    /**
     * In one request the include list loads the category, the three specific-info records, the
     * images and the linked products with their teaser images, media and thumbnails.
     */
    @GET("{locale}/jsonapi/node/pos/{uuid}?include=field_pos_category,field_pos_specific_stores,field_pos_specific_eat,field_pos_specific_travel,field_images_collected,field_pos_product,field_pos_product.field_teaser_image,field_pos_product.field_teaser_image.thumbnail,field_pos_product.field_media,field_pos_product.field_media.thumbnail")
    Call<PoiDetail> getPoiDetail(
            @Path("locale") String locale,
            @Path("uuid") String uuid
    );

    /**
     * Not marked Skip-Auth, so the saved token is attached when one exists.
     */
    @POST("{locale}/jsonapi/pos_request/pos_request")
    Call<Void> addPoi(
            @Path("locale") String locale,
            @Body PoiAdd poiAdd
    );

    @GET("{locale}/api/otg/search/{type}?_format=json&items_per_page=50")
    @Headers("Skip-Auth: true")
    Call<SearchResponse> search(
            @Path("locale") String locale,
            @Path("type") String type,
            @Query("sort") String sort,
            @Query("order") String order,
            @Query("keyword") String keyword,
            @Query("latlong[value]") String coords,
            @Query("latlong[distance][from]") Integer distance,
            @QueryMap Map<String, String> typeSpecificFields,
            @Query("page") Integer page
    );

}
