/*
 * Holds one entry of a user's profile listing as Jackson reads it from JSON: the user's id, name,
 * picture, rating and review, on top of the inherited listing fields. Jackson calls the annotated
 * setters while reading and the annotated getters while writing, so the rating arrives as text and
 * leaves as a number. Keys with no matching property are kept in additionalProperties, and null
 * fields are left out on output.
 */
package com.talbelio.itcher.models.products;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.productinteraction.ProfileReview;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The any-setter below receives keys that match no property, so those keys are collected rather
 * than dropped; the properties in the order list are written first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "rating",
        "user_id",
        "user_profile_picture",
        "user_review"
})
public class ProfileProduct extends ListingProduct {

    public static final String TAG = "ProfileProduct";

    @JsonProperty("user_id")
    protected String userId;

    @JsonProperty("user_profile_picture")
    protected String userProfilePicture;

    // Stays 0 when the key is absent, and because it is a primitive, NON_NULL never omits it on
    // output.
    @JsonProperty("rating")
    protected int userRating;

    @JsonProperty("user_review")
    protected ProfileReview userReview;

    @JsonProperty("name")
    protected String username;

    @JsonIgnore
    protected Map<String, Object> additionalProperties = new HashMap<String, Object>();


    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("user_id")
    public String getUserId() {
        return userId;
    }

    @JsonProperty("user_profile_picture")
    public String getUserProfilePicture() {
        return userProfilePicture;
    }

    @JsonProperty("rating")
    public int getUserRating() {
        return userRating;
    }

    @JsonProperty("user_review")
    public ProfileReview getUserReview() {
        return userReview;
    }

    @JsonProperty("name")
    public String getUsername() {
        return username;
    }

    @Override
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("user_profile_picture")
    public void setUserProfilePicture(String userProfilePicture) {
        this.userProfilePicture = userProfilePicture;
    }

    // Parses the text as a whole number: "4" gives 4, while "4.5", "" or null throw
    // NumberFormatException, which sets the rating to 0 and logs at debug level instead of failing
    // the whole read.
    @JsonProperty("rating")
    public void setUserRating(String value) {
        try {
            this.userRating = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            this.userRating = 0;
            Log.d(TAG, "Unable to parse rating from " + value);
        }
    }

    @JsonProperty("user_review")
    public void setUserReview(ProfileReview userReview) {
        this.userReview = userReview;
    }

    @JsonProperty("name")
    public void setUsername(String username) {
        this.username = username;
    }


    @Override
    public String toString() {
        // Lists field values by reflection, so new fields appear without changes here.
        return ToStringBuilder.reflectionToString(this);
    }

}
