package com.dorranix.gfree.models;

import android.text.TextUtils;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "file--image")
public class Image extends Resource implements Identifiable, Serializable {

    @Json(name = "fid")
    private Integer targetId;

    @Json(name = "data")
    private String data;

    @Json(name = "uri")
    private String uri;

    @Json(name = "url")
    private String url;

    public Image() {
    }

    public Image(String data, String fileName) {
        this.data = data;
        this.uri = "public://" + fileName;
    }

    public String getDetailUrl() {
        if (getMeta() != null) {
            try {
                Meta meta = getMeta().get(new Meta.Adapter());

                if (!TextUtils.isEmpty(meta.detailUrl)) {
                    return "https:" + meta.detailUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getOriginalUrl();
    }

    public String getOriginalUrl() {
        if (TextUtils.isEmpty(this.url)) {
            // Null when url is empty, so the thumbnail and detail getters can also return null.
            return null;
        }

        return "https:" + this.url;
    }

    public Integer getTargetId() {
        return this.targetId;
    }

    public String getThumbnailUrl() {
        if (getMeta() != null) {
            try {
                Meta meta = getMeta().get(new Meta.Adapter());

                if (!TextUtils.isEmpty(meta.thumbUrl)) {
                    return "https:" + meta.thumbUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return getOriginalUrl();
    }

    private static class Meta {

        String thumbUrl;
        String detailUrl;

        private static class Adapter extends JsonAdapter<Meta> {

            public Adapter() {
            }

            @Override
            public Meta fromJson(JsonReader reader) throws IOException {
                Meta meta = new Meta();

                reader.beginObject();
                // Reads only the first member of the meta object, whatever its name, and expects
                // its value to be an object of URL entries.
                reader.nextName();
                reader.beginObject();

                while(reader.hasNext()) {
                    String name = reader.nextName();

                    // Only app_thumbnail and app_detail are kept; any other key goes through
                    // reader.skipValue().
                    if (name.equals("app_thumbnail")) {
                        meta.thumbUrl = reader.nextString();
                    } else if (name.equals("app_detail")) {
                        meta.detailUrl = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }

                reader.endObject();
                reader.endObject();

                return meta;
            }

            @Override
            public void toJson(JsonWriter writer, Meta value) {
            }
        }
    }
}
