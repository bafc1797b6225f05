/*
 * Builds a sign-up request body. Each field is an array holding a single KeyValue, a shape that
 * every setter produces. setQuestions stores the whole question map as one JSON string. getEmail
 * and getPassword read element 0, so they need setMail and setPassword to have been called first.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.util.Map;

public class Registration {

    @Json(name = "field_country")
    private KeyValue[] country;

    @Json(name = "field_account_county")
    private KeyValue[] county;

    @Json(name = "mail")
    private KeyValue[] email;

    @Json(name = "field_account_gender")
    private KeyValue[] gender;

    @Json(name = "field_account_name")
    private KeyValue[] firstname;

    @Json(name = "pass")
    private KeyValue[] password;

    @Json(name = "field_crm_profiles")
    private KeyValue[] questions;

    @Json(name = "field_account_surname")
    private KeyValue[] surname;

    @Json(name = "name")
    private KeyValue[] username;

    public String getEmail() {
        return email[0].value;
    }

    public String getPassword()  {
        return password[0].value;
    }

    public void setCountry(String country) {
        this.country = new KeyValue[]{ new KeyValue(country) };
    }

    public void setCounty(String county) {
        this.county = new KeyValue[]{ new KeyValue(county) };
    }

    public void setFirstname(String firstname) {
        this.firstname = new KeyValue[]{ new KeyValue(firstname) };
    }

    public void setGender(String gender) {
        this.gender = new KeyValue[]{ new KeyValue(gender) };
    }

    public void setMail(String mail) {
        this.email = new KeyValue[]{ new KeyValue(mail) };
    }

    public void setPassword(String password) {
        this.password = new KeyValue[]{ new KeyValue(password) };
    }

    public void setQuestions(Map<String, Question> questions) {
        // Creates a new Moshi instance and a Map<String, Question> adapter on each call, then
        // serializes the map to text. For example, a map with key "q1" becomes a string such as
        // {"q1":{...}}, where each Question is written under its field names. That string is the
        // single stored value.
        this.questions = new KeyValue[]{ new KeyValue(new Moshi.Builder().build().adapter(Types.newParameterizedType(Map.class, String.class, Question.class)).toJson(questions)) };
    }

    public void setSurname(String surname) {
        this.surname = new KeyValue[]{ new KeyValue(surname) };
    }

    public void setUsername(String username) {
        this.username = new KeyValue[]{ new KeyValue(username) };
    }
}
