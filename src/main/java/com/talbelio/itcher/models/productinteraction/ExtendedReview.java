/*
 * Maps a review together with its author's id, name, profile picture and rating, extending Review
 * with these fields. Date, URL and rating setters parse the server's strings and fall back to a
 * default, or keep the old value, when parsing fails. annotateEmptyFields lets the caller fill in
 * fields the JSON didn't carry, without overwriting ones it did. Keys with no matching property
 * are collected in this class's own map through the overridden any-getter and any-setter.
 */
package com.talbelio.itcher.models.productinteraction;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.managers.RatingManager;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "product_id",
        "review_id",
        "num_comments",
        "num_likes",
        "num_dislikes",
        "review_link",
        "user_id",
        "review_note",
        "last_updated",
        "review_date",
        "user_name",
        "user_profile_picture",
        "user_rating"
})
public class ExtendedReview extends Review implements Serializable {

    public final static String TAG = "ExtendedReview";

    @JsonProperty("user_id")
    private String userId;
    @JsonProperty("review_note")
    private String reviewNote;
    @JsonProperty("last_updated")
    private Date lastUpdated;
    @JsonProperty("review_date")
    private Date reviewDate;
    @JsonProperty("user_name")
    private String userName;
    @JsonProperty("user_profile_picture")
    private URL userProfilePicture;
    // Stored as a RatingManager.Rating; the setter builds it from the integer text the server
    // sends.
    @JsonProperty("user_rating")
    private RatingManager.Rating userRating;
    // The overrides of getAdditionalProperties and setAdditionalProperty below use this map, so
    // extra keys for an ExtendedReview are collected here.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("user_id")
    public String getUserId() {
        return userId;
    }

    @JsonProperty("review_note")
    public String getReviewNote() {
        return reviewNote;
    }

    @JsonProperty("last_updated")
    public Date getLastUpdated() {
        return lastUpdated;
    }

    @JsonProperty("review_date")
    public Date getReviewDate() {
        return reviewDate;
    }

    @JsonProperty("user_name")
    public String getUserName() {
        return userName;
    }

    @JsonProperty("user_profile_picture")
    public URL getUserProfilePicture() {
        return userProfilePicture;
    }

    @JsonProperty("user_rating")
    public RatingManager.Rating getUserRating() {
        return userRating;
    }

    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("review_note")
    public void setReviewNote(String reviewNote) {
        this.reviewNote = reviewNote;
    }

    // Reads "yyyy-MM-dd HH:mm:ss" in the device time zone. Null or unreadable text becomes the
    // current time, so the field is never null after this runs.
    @JsonProperty("last_updated")
    public void setLastUpdated(String lastUpdated) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.lastUpdated = df.parse(lastUpdated);
        } catch (Exception e) {
            this.lastUpdated = new Date();
            Log.d(TAG, "Unable to parse date from " + lastUpdated);
        }
    }

    // Same handling as setLastUpdated: for example, "2020-12-31 23:59:00" parses, while
    // "31/12/2020" becomes the current time.
    @JsonProperty("review_date")
    public void setReviewDate(String reviewDate) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.reviewDate = df.parse(reviewDate);
        } catch (Exception e) {
            this.reviewDate = new Date();
            Log.d(TAG, "Unable to parse date from " + reviewDate);
        }
    }

    @JsonProperty("user_name")
    public void setUserName(String userName) {
        this.userName = userName;
    }

    // Text that can't form a URL leaves the field unchanged, so it may still be null afterwards.
    @JsonProperty("user_profile_picture")
    public void setUserProfilePicture(String userProfilePicture) {
        try {
            this.userProfilePicture = new URL(userProfilePicture);
        } catch (MalformedURLException e) {
            Log.d(TAG, "Cannot parse URL from " + userProfilePicture);
        }
    }

    // "4" is passed to Rating.fromValue(4). Non-numeric text or null throws NumberFormatException
    // and sets the rating to OK. Any exception thrown by fromValue itself is not caught here.
    @JsonProperty("user_rating")
    public void setUserRating(String userRating) {
        try {
            this.userRating = RatingManager.Rating.fromValue(Integer.parseInt(userRating));
        } catch (NumberFormatException e) {
            this.userRating = RatingManager.Rating.OK;
            Log.d(TAG, "Cannot parse rating from " + userRating);
        }
    }

    @Override
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Fills only the fields that are still null, so values from the JSON always win. Arguments go
    // through the normal setters, so the picture and the rating are parsed just as in
    // deserialization. For example, a review that has user_name but no user_rating keeps its name
    // and gets the rating parsed from the userRating argument. A rating argument that isn't a
    // number gives OK.
    public void annotateEmptyFields(String userId, String userName, String userProfilePicture,
                                    String userRating, String productId) {
        if (this.getUserId() == null)
            this.setUserId(userId);
        if (this.getUserName() == null)
            this.setUserName(userName);
        // If this URL can't be parsed either, the picture stays null even after this call.
        if (this.getUserProfilePicture() == null)
            this.setUserProfilePicture(userProfilePicture);
        if (this.getUserRating() == null)
            this.setUserRating(userRating);
        // productId is read and written through the Review superclass.
        if (this.getProductId() == null)
            this.setProductId(productId);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
