/*
 * Extends SocialUser with profile text and five activity counts, as Jackson binds them from a
 * user-profile response. Each count arrives through a setter that takes a String and parses it. A
 * value that fails to parse becomes 0, with a debug log line, rather than failing the whole read.
 * The getters return int, so the counts are written back as JSON numbers. The overridden
 * any-getter and any-setter bind unknown keys to the map declared in this class.
 */
package com.talbelio.itcher.models.social;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 *
 * A full User Social profile, which adds
 * more info over the SocialUser profile.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "user_id", "name", "user_profile_picture", "bio", "location", "user_following_count", "user_followers_count", "user_ratings_count", "user_reviews_count", "user_product_list_count"  })
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtendedSocialUser extends SocialUser {

    public static final String TAG = "ExtendedSocialUser";

    @JsonProperty("bio") private String bio;
    @JsonProperty("location") private String location;
    @JsonProperty("user_followers_count") private int userFollowersCount;
    @JsonProperty("user_following_count") private int userFollowingCount;
    @JsonProperty("user_product_list_count") private int userListsCount;
    @JsonProperty("user_ratings_count") private int userRatingsCount;
    @JsonProperty("user_reviews_count") private int userReviewsCount;


    // Overrides SocialUser's accessor so that Jackson reads this class's own map, the one declared
    // at the end of the class.
    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }


    @JsonProperty("bio")
    public String getBio() {
        return this.bio;
    }

    @JsonProperty("location")
    public String getLocation() {
        return this.location;
    }


    @JsonProperty("user_followers_count")
    public int getUserFollowersCount() {
        return this.userFollowersCount;
    }


    @JsonProperty("user_following_count")
    public int getUserFollowingCount() {
        return this.userFollowingCount;
    }


    @JsonProperty("user_product_list_count")
    public int getUserListsCount() {
        return this.userListsCount;
    }


    @JsonProperty("user_ratings_count")
    public int getUserRatingsCount() {
        return this.userRatingsCount;
    }


    @JsonProperty("user_reviews_count")
    public int getUserReviewsCount() {
        return this.userReviewsCount;
    }


    @Override
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    @JsonProperty("bio")
    public void setBio(String bio) {
        this.bio = bio;
    }

    @JsonProperty("location")
    public void setLocation(String location) {
        this.location = location;
    }


    // Integer.parseInt rejects "", "12.0", "1,200" and values above Integer.MAX_VALUE such as
    // "3000000000", and a null argument also ends in NumberFormatException, so each of these
    // leaves the count at 0. For example, "42" gives 42, while "abc" gives 0 and logs the raw
    // text.
    @JsonProperty("user_followers_count")
    public void setUserFollowersCount(String userFollowersCount) {
        try {
            this.userFollowersCount = Integer.parseInt(userFollowersCount);
        }
        catch(NumberFormatException nfe) {
            this.userFollowersCount = 0;
            Log.d(TAG, "Unable to parse user followers count from " + userFollowersCount);
        }
    }


    // Follows the same parse-or-zero rule as the followers count. Each of the five count setters
    // handles only its own field, so one bad value leaves the others untouched.
    @JsonProperty("user_following_count")
    public void setUserFollowingCount(String userFollowingCount) {
        try {
            this.userFollowingCount = Integer.parseInt(userFollowingCount);
        }
        catch (NumberFormatException nfe) {
            this.userFollowingCount = 0;
            Log.d(TAG, "Unable to parse user following count from " + userFollowingCount);
        }
    }


    // Bound to the "user_product_list_count" key although the field and accessors say "lists", so
    // a rename on either side must keep this key.
    @JsonProperty("user_product_list_count")
    public void setUserListsCount(String userListsCount) {
        try {
            this.userListsCount = Integer.parseInt(userListsCount);
        }
        catch(NumberFormatException nfe) {
            this.userListsCount = 0;
            Log.d(TAG, "Unable to parse user lists count from " + userListsCount);
        }
    }


    @JsonProperty("user_ratings_count")
    public void setUserRatingsCount(String userRatingsCount) {
        try {
            this.userRatingsCount = Integer.parseInt(userRatingsCount);
        }
        catch(NumberFormatException nfe) {
            this.userRatingsCount = 0;
            Log.d(TAG, "Unable to parse user ratings count from " + userRatingsCount);
        }
    }


    @JsonProperty("user_reviews_count")
    public void setUserReviewsCount(String userReviewsCount) {
        try {
            this.userReviewsCount = Integer.parseInt(userReviewsCount);
        }
        catch (NumberFormatException nfe) {
            this.userReviewsCount = 0;
            Log.d(TAG, "Unable to parse user reviews count from " + userReviewsCount);
        }
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }


    // Created along with the object, so setAdditionalProperty can store an entry from the first
    // key Jackson reads.
    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();
}
