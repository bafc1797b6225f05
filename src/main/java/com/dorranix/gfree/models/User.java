package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "user--user")
public class User extends Resource {

    @Json(name = "name")
    private String username;

    @Json(name = "mail")
    private String mail;

    @Json(name = "user_picture")
    private HasOne<Image> userPicture;

    public String getMail() {
        return mail;
    }

    public Image getUserPicture() {
        return userPicture == null ? null : userPicture.get(getContext());
    }

    public String getUsername() {
        return username;
    }
}
