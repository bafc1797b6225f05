/*
 * Builds the body of a JSON:API resource of type "pos_request--pos_request" for submitting a new
 * place. Callers fill it through the setters, and categories and the image are turned from model
 * objects into lists of {"target_id": id} maps, the shape these fields are serialised in. status
 * starts at 1 and has no setter.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "pos_request--pos_request")

public class PoiAdd extends Resource
{
    @Json(name = "name")
    private String name;

    @Json(name = "field_pos_category")
    private List<Map<String, Integer>> categories;

    @Json(name = "field_pos_photo")
    private List<Map<String, Integer>> images;

    @Json(name = "zip")
    private Integer zip;

    @Json(name = "country")
    private String country;

    @Json(name = "county")
    private String county;

    @Json(name = "city")
    private String city;

    @Json(name = "street")
    private String street;

    @Json(name = "phone")
    private String phone;

    @Json(name = "web")
    private String web;

    @Json(name = "mail")
    private String mail;

    @Json(name = "status")
    private Integer status = 1;


    /**
     * Leaves every field except status unset.
     */
    public PoiAdd()
    {
    }

    public PoiAdd(String name)
    {
        this.name = name;
    }


    /**
     * A null list leaves any earlier categories in place. Otherwise the list is rebuilt from
     * scratch, with one map per category keyed by its numeric target id, in input order. An empty
     * input gives an empty list.
     */
    public void setCategories(ArrayList<PoiCategory> categories)
    {
        if (categories == null)
        {
            return;
        }

        List<Map<String, Integer>> categoryIds = new ArrayList<>();

        for (PoiCategory category : categories)
        {
            Map<String, Integer> object = new HashMap<>();
            object.put("target_id", category.getTargetId());
            categoryIds.add(object);
        }

        this.categories = categoryIds;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setCounty(String county)
    {
        this.county = county;
    }

    /**
     * Replaces any earlier images, so only one image is ever held. image must not be null, because
     * its target id is read at once.
     */
    public void setImage(Image image)
    {
        this.images = new ArrayList<>();

        Map<String, Integer> imageData = new HashMap<>();
        imageData.put("target_id", image.getTargetId());
        this.images.add(imageData);

    }

    public void setMail(String mail)
    {
        this.mail = mail;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public void setWeb(String web)
    {
        this.web = web;
    }

    public void setZip(Integer zip)
    {
        this.zip = zip;
    }
}
