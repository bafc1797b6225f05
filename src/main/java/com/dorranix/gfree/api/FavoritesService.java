/*
 * Lists, adds and removes the signed-in user's favourites under a locale path, always asking for
 * the JSON format; add and remove send a FavoriteRequest body.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.FavoriteRequest;
import com.dorranix.gfree.models.Poi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The signed-in user's favourites; type is eat, travel or stores.
 */
public interface FavoritesService {

    @GET("{locale}/api/favorites/{type}?_format=json")
    Call<Poi[]> getFavorites(@Path("locale") String locale, @Path("type") String type);

    @POST("{locale}/api/favorites?_format=json")
    Call<Void> addFavorite(@Path("locale") String locale, @Body FavoriteRequest request);

    @HTTP(method = "DELETE", path = "{locale}/api/favorites?_format=json", hasBody = true)
    Call<Void> removeFavorite(@Path("locale") String locale, @Body FavoriteRequest request);
}
