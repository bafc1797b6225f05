package com.dorranix.gfree.models;

import android.text.TextUtils;

import b.c.a.e_2;
import b.c.a.f_2;
import b.c.a.j;
import b.c.a.p;

import java.io.Serializable;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "file--image")
public class Image extends Resource implements Identifiable, Serializable {

    @e_2(name = "fid")
    private Integer targetId;

    @e_2(name = "data")
    private String data;

    @e_2(name = "uri")
    private String uri;

    @e_2(name = "url")
    private String url;

    public Image() {
    }

    public Image(String data, String id) {
        this.data = data;
        this.uri = "public://" + id;
    }

    public String getDetailUrl() {
        if (getMeta() != null) {
            try {
                Meta meta = (Meta) getMeta().get(new Meta.Adapter());

                if (!TextUtils.isEmpty(meta.detailUrl)) {
                    return "https:" + meta.detailUrl;
                }
            } catch (Exception e) {
                // Any failure while reading meta is printed and falls through to the original url.
                e.printStackTrace();
            }
        }
        return getOriginalUrl();
    }

    public String getOriginalUrl() {
        if (TextUtils.isEmpty(this.url)) {
            return null;
        }

        return "https:" + this.url;
    }

    public Integer getTargetId() {
        return this.targetId;
    }

    /**
     * Same fallback order as getDetailUrl, using app_thumbnail instead.
     */
    public String getThumbnailUrl() {
        if (getMeta() != null) {
            try {
                Meta meta = (Meta) getMeta().get(new Meta.Adapter());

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

        /**
         * Reads Meta only; toJson writes nothing.
         */
        private static class Adapter extends f_2<Meta> {

            public Adapter() {
            }

            @Override
            public Meta fromJson(j reader) {
                Meta meta = new Meta();

                reader.b();
                reader.L();
                reader.b();

                while(reader.q()) {
                    String name = reader.L();

                    // Only app_thumbnail and app_detail are kept; any other key goes through
                    // reader.p0().
                    if (name.equals("app_thumbnail")) {
                        meta.thumbUrl = reader.T();
                    } else if (name.equals("app_detail")) {
                        meta.detailUrl = reader.T();
                    } else {
                        reader.p0();
                    }
                }

                reader.f();
                reader.f();

                return meta;
            }

            @Override
            public void toJson(p writer, Meta value) {
            }
        }
    }
}
