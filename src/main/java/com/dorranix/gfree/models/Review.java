/*
 * Models a "comment--review" resource in both directions. Parsed reviews expose the body, change
 * value, rating, author and images. A review built through the setters carries the per-aspect
 * votes, a recommendation flag, the target entity id and an optional contest reference. entityType
 * "node" and fieldName "field_reviews" have initial values, so a new review carries them without
 * any setter call.
 */
package com.dorranix.gfree.models;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "comment--review")
public class Review extends Resource implements Identifiable, Serializable {

    @Json(name = "field_comment_body")
    private String body;

    @Json(name = "changed")
    private long changed;

    /**
     * Holds whatever Integer setEntityId was given. It is typed Object in the same way as
     * contestReference.
     */
    @Json(name = "entity_id")
    private Object entityId;

    @Json(name = "entity_type")
    private String entityType = "node";

    @Json(name = "uid")
    private HasOne<User> user;

    @Json(name = "field_images")
    private HasMany<Image> images;

    @Json(name = "field_name")
    private String fieldName = "field_reviews";

    @Json(name = "field_otg_contest_reference")
    private Object contestReference;

    @Json(name = "field_vote_ambience")
    private Integer voteAmbiance;

    @Json(name = "field_vote_meals")
    private Integer voteMeals;

    @Json(name = "field_vote_service")
    private Integer voteService;

    @Json(name = "field_vote_variety")
    private Integer voteVariety;

    @Json(name = "field_recommendation")
    private boolean recommended;

    @Json(name = "field_votes")
    private Float rating;

    @Json(name = "subject")
    private String subject;

    public String getBody() {
        return this.body;
    }

    public long getChanged() {
        return this.changed;
    }

    /**
     * Resolves the image relationship against the review's context when called.
     */
    public List<Image> getImages() {
        return this.images.get(getContext());
    }

    public Float getRating() {
        return this.rating;
    }

    public String getSubject() {
        return this.subject;
    }

    /**
     * Resolves the author relationship against the context, the same way getImages does.
     */
    public User getUser() {
        return this.user.get(getContext());
    }

    public boolean isRecommended() {
        return this.recommended;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Stores the contest id as an Object under the "field_otg_contest_reference" key.
     */
    public void setContestReference(Integer contestId) {
        this.contestReference = contestId;
    }

    public void setEntityId(Integer nid) {
        this.entityId = nid;
    }

    /**
     * Replaces the image relationship with one built from the given Image objects, keeping their
     * order.
     */
    public void setImages(ArrayList<Image> images) {
        this.images = new HasMany<>(images.toArray(new Image[images.size()]));
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Links a User object directly.
     */
    public void setUser(User user) {
        this.user = new HasOne<>(user);
    }

    /**
     * Builds a reference from the type "user--user" and an id, without needing a User object.
     */
    public void setUser(String userId) {
        this.user = new HasOne<>("user--user", userId);
    }

    public void setVoteAmbiance(Integer voteAmbiance) {
        this.voteAmbiance = voteAmbiance;
    }

    public void setVoteMeals(Integer voteMeals) {
        this.voteMeals = voteMeals;
    }

    public void setVoteService(Integer voteService) {
        this.voteService = voteService;
    }

    public void setVoteVariety(Integer voteVariety) {
        this.voteVariety = voteVariety;
    }
}
