package com.dorranix.gfree.api;

import android.content.Context;
import android.util.Log;

import com.dorranix.gfree.R;
import com.dorranix.gfree.managers.SessionManager;
import com.dorranix.gfree.models.AccessToken;
import com.dorranix.gfree.models.Allergy;
import com.dorranix.gfree.models.Analysis;
import com.dorranix.gfree.models.AnalysisParagraph;
import com.dorranix.gfree.models.Brand;
import com.dorranix.gfree.models.Contest;
import com.dorranix.gfree.models.Image;
import com.dorranix.gfree.models.Ingredient;
import com.dorranix.gfree.models.IngredientParagraph;
import com.dorranix.gfree.models.IngredientUnit;
import com.dorranix.gfree.models.MediaImage;
import com.dorranix.gfree.models.MediaVideo;
import com.dorranix.gfree.models.PoiAdd;
import com.dorranix.gfree.models.PoiCategory;
import com.dorranix.gfree.models.PoiDetail;
import com.dorranix.gfree.models.Product;
import com.dorranix.gfree.models.ProductCategory;
import com.dorranix.gfree.models.Review;
import com.dorranix.gfree.models.Unknown;
import com.dorranix.gfree.models.User;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import moe.banana.jsonapi2.ResourceAdapterFactory;
import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Service-Factory für Retrofit in Verbindung mit JsonApi
 */
public class ApiFactory {

    /**
     * Base URL for every service, read once when the instance is built, so a changed "HOST"
     * preference only applies to an instance built afterwards.
     */
    private String host;
    private Retrofit retrofit;
    /**
     * Lazily built by createService or getResponseConverter under the class lock; the first
     * caller's Context configures it and later contexts are ignored.
     */
    private static ApiFactory instance;

    private ApiFactory(Context context) {

        // Falls back to the default_service_host resource when the private "config" preferences
        // have no "HOST" entry.
        host = context.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("HOST", context.getString(R.string.default_service_host));

        /* Logging-Interceptor */
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the chain but logs nothing; raise the level to see
        // traffic.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        /* Cache */
        File cacheDir = new File(context.getCacheDir(), "http");
        // 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB) of HTTP cache under the "http" subfolder of
        // the app cache dir.
        Cache cache = new Cache(cacheDir, 50 * 1024 * 1024);

        /* Client */
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        dispatcher.setMaxRequestsPerHost(1);

        OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(logging)
                .addInterceptor(new AuthInterceptor(context))
                .addInterceptor(new UserAgentInterceptor(getUserAgent()))
                .addInterceptor(new JsonApiHeaderInterceptor())
                .readTimeout(45, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .connectTimeout(45, TimeUnit.SECONDS)
                .build();

        /* Factory for the resource classes */
        ResourceAdapterFactory resourceAdapterFactory = ResourceAdapterFactory.builder()
                .add(Brand.class)
                .add(PoiCategory.class)
                .add(PoiDetail.class)
                .add(Image.class)
                .add(MediaImage.class)
                .add(Product.class)
                .add(ProductCategory.class)
                .add(PoiDetail.SpecificEatInfo.class)
                .add(PoiDetail.SpecificStoresInfo.class)
                .add(PoiDetail.SpecificTravelInfo.class)
                .add(PoiAdd.class)
                .add(Review.class)
                .add(User.class)
                .add(Allergy.class)
                .add(MediaVideo.class)
                .add(Contest.class)
                .add(Unknown.class)
                .add(IngredientParagraph.class)
                .add(Ingredient.class)
                .add(AnalysisParagraph.class)
                .add(Analysis.class)
                .add(IngredientUnit.class)
                .build();

        // Only the classes listed above are read as JSON:API resources; LatLng gets its own
        // adapter.
        Moshi moshi = new Moshi.Builder().add(resourceAdapterFactory)
                .add(LatLng.class, new LatLngAdapter())
                .build();
        JsonApiConverterFactory jsonApiConverterFactory = JsonApiConverterFactory.create(moshi);



        // Retrofit asks converter factories in the order added and the first that returns a
        // converter wins, so JSON:API gets first chance and plain Moshi comes after it.
        retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(jsonApiConverterFactory)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(client)
                .build();

    }

    /**
     * This OkHttp interceptor adds "application/vnd.api+json" to the content type
     */
    private static class JsonApiHeaderInterceptor implements Interceptor {
        @Override public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // Add JsonApi-Headers only if this is a request to the API,
            // not to /oauth/token or /api/user/current?_format=json
            if(original.url().toString().contains("/jsonapi/")) {
                Request.Builder b = original.newBuilder();
                b.addHeader("Content-Type", "application/vnd.api+json");
                b.addHeader("Accept", "application/vnd.api+json");
                b.addHeader("X-Consumer-ID", "<CONSUMER_ID>");
                original = b.build();
            }
            return chain.proceed(original);
        }
    }

    /**
     * This OkHttp interceptor adds the OAuth token to requests and refreshes it when expired
     */
    private static class AuthInterceptor implements Interceptor {
        private Context context;
        private AuthInterceptor(Context context) {
            this.context = context;
        }

        /**
         * Drops both the stored token and the session, so the user ends up logged out.
         */
        private void clearSession() {
            SessionManager.saveAccessToken(context, null);
            SessionManager.clearSession(context);
        }

        /**
         * Runs synchronously inside the interceptor and returns null on a non-2xx reply. A network
         * error is passed on, so the call fails and the session is kept for a later try. Its path
         * contains "/oauth/token", so this interceptor adds no Authorization to it and cannot start
         * a nested refresh.
         */
        private AccessToken refreshToken(AccessToken accessToken) throws IOException {
            OAuthService service = ApiFactory.createService(context, OAuthService.class);
            Call<AccessToken> refreshCall = service.refreshAccessToken(ApiFactory.getLocaleTag(), "refresh_token", 
                    accessToken.getRefreshToken(), context.getString(R.string.oauth_client_id), context.getString(R.string.oauth_client_secret));

            try {
                retrofit2.Response<AccessToken> response = refreshCall.execute();
                if(response.isSuccessful()) {
                    // The new token is stored before it is returned, so later requests load it.
                    SessionManager.saveAccessToken(context, response.body());
                    return response.body();
                }
            } catch (IOException e) {
                // Network error: not a refused token, so the session stays
                throw e;
            }
            return null;
        }

        @Override public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // This request should be left untouched
            if(original.header("Skip-Auth") != null) {
                Log.d("OAuth", "Skipping for this endpoint");
                Request.Builder b = original.newBuilder();
                b.removeHeader("Skip-Auth");

                return chain.proceed(b.build());
            }

            AccessToken accessToken = null;
            // Don't add auth for obtaining an access-token
            if(!original.url().toString().contains("/oauth/token")) {
                // Loaded on every request, so a refreshed or cleared token applies to the next
                // call.
                accessToken = SessionManager.getAccessToken(context);
                if(accessToken != null) {
                    Request.Builder b = original.newBuilder();
                    b.addHeader("Authorization", accessToken.getTokenType() + " " + accessToken.getAccessToken());
                    original = b.build();
                }
            }

            // Check if token is expired
            if(accessToken != null && accessToken.isExpired()) {
                Log.d("OAuth", "Refreshing access token");

                AccessToken newToken = refreshToken(accessToken);
                Request.Builder b = original.newBuilder();

                b.removeHeader("Authorization");
                if(newToken != null) {
                    Log.d("OAuth", "Token refreshed!");
                    b.addHeader("Authorization", newToken.getTokenType() + " " + newToken.getAccessToken());
                } else {
                    Log.d("OAuth", "Token refresh failed, logging out");
                    clearSession();
                }
                original = b.build();
            } else if(accessToken != null) {
                Log.d("Oauth", "Access token still valid");
            }

            return chain.proceed(original);
        }
    }

    /**
     * This OkHttp interceptor sets the user agent of the app
     */
    private static class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        /**
         * Every request, including the token refresh, carries the agent from getUserAgent().
         */
        @Override public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder()
                    .header("User-Agent", userAgent);
            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Expects the singleton to exist already, meaning createService or getResponseConverter has
     * run.
     */
    public static String getHost(Context context) {
        return instance.host == null ? context.getString(R.string.default_service_host) : instance.host;
    }

    /**
     * @return Locale-Tag to to be used with the API (i.e. de-de, en-us, it-it)
     */
    public static String getLocaleTag() {
        // Examples: de_AT -> "de-de", en_US -> "en-us", en_AU -> "en-int", pt_PT -> "en-int",
        // pt_BR -> "pt-br". Every result has exactly one "-".
        String language = Locale.getDefault().getLanguage().toLowerCase();

        switch (language) {
            case "de":
                return "de-de";
            case "es":
                return "es-es";
            case "fr":
                return "fr-fr";
            case "it":
                return "it-it";
            case "pt":
                if (Locale.getDefault().getCountry().toLowerCase().equals("br")) {
                    return "pt-br";
                }
                return "en-int";
            // An unlisted English country leaves the inner switch, reaches the end of the outer
            // one and returns "en-int".
            case "en":
                String country = Locale.getDefault().getCountry().toLowerCase();

                switch (country) {
                    case "us":
                        return "en-us";
                    case "ca":
                        return "en-ca";
                    case "gb":
                    case "uk":
                    case "ie":
                        return "en-uk";
                }
        }

        return "en-int";
    }


    /**
     * @return Chooses the api locale based on these rules:
     * - en-uk, en-ca and pt-br are returned directly
     * - the country us returns "us"
     * - the other languages ignore the country and return only the language
     */
    public static String getApiLocale() {
        // Examples: en_GB -> "en-uk", en_US -> "us", es_US -> "us" (country wins over language),
        // fr_FR -> "fr", en_AU -> "en".
        String localeTag = getLocaleTag();
        if (localeTag.equals("en-uk")) return localeTag;
        if (localeTag.equals("en-ca")) return localeTag;
        if (localeTag.equals("pt-br")) return localeTag;

        if (Locale.getDefault().getCountry().toLowerCase().equals("us")) return "us";

        return getLocaleLanguage();
    }

    /**
     * @return returns the country/region from of the api locale in lower case (i.e. us, uk, ca, it)
     */
    public static String getLocaleCountry() {
        // Index 1 always exists because every tag has one "-", e.g. "en-int" -> "int".
        return getLocaleTag().split("-")[1];
    }

    /**
     * @return returns the language code of the api locale in lower case (i.e. de, en, it, ...)
     */
    public static String getLocaleLanguage() {
        // E.g. "pt-br" -> "pt", "en-int" -> "en".
        return getLocaleTag().split("-")[0];
    }

    private Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Shares the class lock with getResponseConverter, so only one instance is ever built; each
     * call returns a new service proxy.
     */
    public static synchronized <T> T createService(Context context, Class<T> serviceClass) {
        if(instance == null) instance = new ApiFactory(context);
        return instance.getRetrofit().create(serviceClass);
    }

    public static synchronized <T> Converter<ResponseBody, T> getResponseConverter(Context context, Class<T> serviceClass) {
        if(instance == null) instance = new ApiFactory(context);
        // No annotations, so the converter is chosen by type alone, trying the JSON:API factory
        // before Moshi.
        return instance.getRetrofit().responseBodyConverter(serviceClass, new Annotation[0]);
    }

    /**
     * Sent as User-Agent on all requests.
     */
    public static String getUserAgent() {
        return "AndroidApp";
    }
}
