/*
 * Reads products and product categories from JSON:API endpoints. Every call carries Skip-Auth, so
 * no token is attached. The include parameters pull related media, thumbnails and, for a single
 * product, allergy, ingredient and analysis data into the same response, which is read through the
 * resource types registered in ApiFactory.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.Product;
import com.dorranix.gfree.models.ProductCategory;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for querying Product data
 */
public interface ProductService {
    /**
     * The fixed filter keeps products whose field_products uuid is IN the given ids. Retrofit
     * sends each array element as its own repeated value, so ids {a, b} become two
     * filter[categories][condition][value][] pairs. page[limit] and page[offset] are always sent
     * because they are primitive ints.
     */
    @Headers("Skip-Auth: true")
    @GET("{locale}/jsonapi/node/product?include=field_products,field_media,field_media.thumbnail,field_teaser_image,field_teaser_image.thumbnail&filter[categories][condition][path]=field_products.uuid&filter[categories][condition][operator]=IN")
    Call<List<Product>> getProducts(
            @Path("locale") String locale,
            @Query("filter[langcode]") String languageCode,
            @Query("filter[categories][condition][value][]") String[] productCategoryIds,
            @Query("page[limit]") int pageLimit,
            @Query("page[offset]") int offset
    );

    /**
     * The include chain resolves nested paragraphs: allergies with symbol thumbnails, ingredients
     * with their ingredient, and analysis with its unit.
     */
    @Headers("Skip-Auth: true")
    @GET("{locale}/jsonapi/node/product/{uuid}?include=field_products,field_teaser_image,field_teaser_image.thumbnail,field_media,field_media.thumbnail,field_allergies,field_allergies.field_allergy_symbol,field_allergies.field_allergy_symbol.thumbnail,field_ingredients,field_ingredients.field_ingredient,field_analysis,field_analysis.field_analysis,field_analysis.field_ingredient_unit")
    Call<Product> getProduct(
            @Path("locale") String locale,
            @Path("uuid") String uuid
    );

    /**
     * Categories come back ordered by weight.
     */
    @Headers("Skip-Auth: true")
    @GET("{locale}/jsonapi/taxonomy_term/products?include=parent,field_media_app,field_media_app.thumbnail&sort=weight")
    Call<List<ProductCategory>> getProductCategories(
            @Path("locale") String locale
    );
}
