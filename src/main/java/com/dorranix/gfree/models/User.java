/*
 * JSON:API user--user resource whose Moshi @Json names map the server's account fields onto Java
 * fields. Mail, uid and the picture have only getters, while the profile fields also have setters.
 */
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

    /**
     * The numeric uid, separate from the resource id the Resource base class holds.
     */
    @Json(name = "uid")
    private Integer internalId;

    /**
     * field_account_name holds the first name here, while the account login name sits in username.
     */
    @Json(name = "field_account_name")
    private String firstname;

    @Json(name = "field_account_surname")
    private String surname;

    @Json(name = "field_account_gender")
    private String gender;

    @Json(name = "field_country")
    private String country;

    @Json(name = "field_account_county")
    private String county;

    /**
     * A relationship rather than an embedded object; it is resolved on demand.
     */
    @Json(name = "user_picture")
    private HasOne<Image> userPicture;

    public String getMail() {
        return mail;
    }

    public Image getUserPicture() {
        // Resolved against the document this user was read from (getContext); no relationship
        // gives null.
        return userPicture == null ? null : userPicture.get(getContext());
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getInternalId() {
        return internalId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
