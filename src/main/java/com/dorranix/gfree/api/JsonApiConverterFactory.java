/*
 * Plugs into Retrofit as a converter factory. Responses declared as a Resource or a list of
 * Resources are read as a JSON:API Document and unwrapped to its data. Resource request bodies are
 * wrapped in a Document and sent as application/vnd.api+json. One Moshi Document adapter, made in
 * the constructor, serves both directions, so the Moshi passed to create decides how every
 * resource type is read and written.
 */
package com.dorranix.gfree.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.Resource;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts a Resource, or a List of them, to and from the data of a JSON:API document; every
 * other type is left to the next factory.
 */
public class JsonApiConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/vnd.api+json");
    private final JsonAdapter<Document> adapter;

    private JsonApiConverterFactory(Moshi moshi) {
        adapter = moshi.adapter(Document.class);
    }

    public static JsonApiConverterFactory create(Moshi moshi) {
        return new JsonApiConverterFactory(moshi);
    }

    private static boolean isResource(Type type) {
        // Compares the raw type, so generic parameters are ignored; an array type such as Poi[]
        // never matches.
        return Resource.class.isAssignableFrom(Types.getRawType(type));
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (isResource(type)) {
            return new DataConverter(false);
        }
        // Matches any declared type an ArrayList can be assigned to (List, ArrayList, Collection)
        // whose first type argument is a Resource, e.g. List<User>.
        if (Types.getRawType(type).isAssignableFrom(ArrayList.class) && type instanceof ParameterizedType
                && isResource(((ParameterizedType) type).getActualTypeArguments()[0])) {
            return new DataConverter(true);
        }
        // Null lets Retrofit try the next registered converter factory.
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!isResource(type)) {
            // Non-resource bodies are left to the next factory.
            return null;
        }
        return new Converter<Resource, RequestBody>() {
            @Override
            public RequestBody convert(Resource value) throws IOException {
                return RequestBody.create(MEDIA_TYPE, adapter.toJson(new Document(value)));
            }
        };
    }

    /**
     * Returns the document's data: all of it as a list, or else the first resource.
     */
    private class DataConverter implements Converter<ResponseBody, Object> {
        private final boolean list;

        DataConverter(boolean list) {
            this.list = list;
        }

        @Override
        public Object convert(ResponseBody body) throws IOException {
            try {
                List<Resource> data = adapter.fromJson(body.source()).getData();
                // The copy is an ArrayList, so it fits every declared type matched above,
                // ArrayList included. For example, three resources give a three-item list. Zero
                // resources give an empty list for a list declaration and null for a single
                // resource.
                return list ? new ArrayList<>(data) : data.isEmpty() ? null : data.get(0);
            } finally {
                // Closing in finally releases the body even when parsing throws.
                body.close();
            }
        }
    }
}
