/*
 * Maps one comment on a review, as the server sends it as JSON, into a Jackson-bound object.
 * String values for dates, counters and the picture link are turned into Date, int and URL by the
 * setters. When a value can't be read, the setter falls back to a default or keeps the old value
 * and logs it, so a bad field never stops the rest of the comment from loading. Keys with no
 * matching property are kept in a side map and are written back out when the object is serialized.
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

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Null fields are left out when writing JSON, but the int counters are always written, as 0 if
 * they were never set. Input keys with no matching property, such as removed or num_comments, go
 * to setAdditionalProperty because the any-setter takes them before ignoreUnknown would drop them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "user_comment_id",
        "parent_comment_id",
        "user_id",
        "review_id",
        "comment",
        "comment_date",
        "last_updated",
        "removed",
        "removal_date",
        "removal_reason_id",
        "privacy_setting_id",
        "num_comments",
        "num_likes",
        "num_dislikes",
        "user_name",
        "user_profile_picture"
})
public class Comment {

    public final static String TAG = "Comment";

    @JsonProperty("user_comment_id")
    private String userCommentId;
    // Typed as Object, so whatever JSON value arrives (string, number or null) is stored as
    // Jackson reads it, with no conversion.
    @JsonProperty("parent_comment_id")
    private Object parentCommentId;
    @JsonProperty("user_id")
    private String userId;
    @JsonProperty("review_id")
    private String reviewId;
    @JsonProperty("comment")
    private String comment;
    @JsonProperty("comment_date")
    private Date commentDate;
    @JsonProperty("last_updated")
    private Date lastUpdated;
    @JsonProperty("num_likes")
    private int numLikes;
    @JsonProperty("num_dislikes")
    private int numDislikes;
    @JsonProperty("user_name")
    private String userName;
    @JsonProperty("user_profile_picture")
    private URL userProfilePicture;
    // Collects every key the any-setter receives; the any-getter returns this same map, so those
    // keys are written out again next to the declared ones.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("user_comment_id")
    public String getUserCommentId() {
        return userCommentId;
    }

    @JsonProperty("parent_comment_id")
    public Object getParentCommentId() {
        return parentCommentId;
    }


    @JsonProperty("user_id")
    public String getUserId() {
        return userId;
    }


    @JsonProperty("review_id")
    public String getReviewId() {
        return reviewId;
    }


    @JsonProperty("comment")
    public String getComment() {
        return comment;
    }

    @JsonProperty("comment_date")
    public Date getCommentDate() {
        return commentDate;
    }

    @JsonProperty("last_updated")
    public Date getLastUpdated() {
        return lastUpdated;
    }

    @JsonProperty("num_likes")
    public int getNumLikes() {
        return numLikes;
    }

    @JsonProperty("num_dislikes")
    public int getNumDislikes() {
        return numDislikes;
    }

    @JsonProperty("user_name")
    public String getUserName() {
        return userName;
    }

    @JsonProperty("user_profile_picture")
    public URL getUserProfilePicture() {
        return userProfilePicture;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("user_comment_id")
    public void setUserCommentId(String userCommentId) {
        this.userCommentId = userCommentId;
    }

    @JsonProperty("parent_comment_id")
    public void setParentCommentId(Object parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("review_id")
    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    @JsonProperty("comment")
    public void setComment(String comment) {
        this.comment = comment;
    }

    // Jackson calls this with the raw text of comment_date, while the getter returns a Date. The
    // text is read in the device's default time zone, so "2021-03-04 05:06:07" becomes 5:06:07
    // local time on 4 March.
    @JsonProperty("comment_date")
    public void setCommentDate(String commentDate) {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.commentDate = df.parse(commentDate);
        } catch (Exception e) {
            // Any failure, including a null value or text in another layout, stores the current
            // time instead of leaving the date null. Text after a valid date and time, such as
            // milliseconds, is ignored rather than rejected.
            this.commentDate = new Date();
            Log.d(TAG, "Unable to parse date from " + commentDate);
        }
    }

    @JsonProperty("last_updated")
    public void setLastUpdated(String lastUpdated) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Same parsing and fallback as setCommentDate: unreadable text becomes the current
            // time.
            this.lastUpdated = df.parse(lastUpdated);
        } catch (Exception e) {
            this.lastUpdated = new Date();
            Log.d(TAG, "Unable to parse date from " + lastUpdated);
        }
    }

    // A numeric string such as "12" gives 12. "12.5", "abc" or null throw NumberFormatException
    // and give 0, so the counter is never left unset.
    @JsonProperty("num_likes")
    public void setNumLikes(String numLikes) {
        try {
            this.numLikes = Integer.parseInt(numLikes);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Cannot parse number of likes from " + numLikes);
            this.numLikes = 0;
        }
    }

    @JsonProperty("num_dislikes")
    public void setNumDislikes(String numDislikes) {
        try {
            this.numDislikes = Integer.parseInt(numDislikes);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Cannot parse number of dislikes from " + numDislikes);
            this.numDislikes = 0;
        }
    }

    @JsonProperty("user_name")
    public void setUserName(String userName) {
        this.userName = userName;
    }

    // A value that doesn't form a URL, for instance one with no protocol, leaves the field as it
    // was, usually null, so the key is then left out on serialization.
    @JsonProperty("user_profile_picture")
    public void setUserProfilePicture(String userProfilePicture) {
        try {
            this.userProfilePicture = new URL(userProfilePicture);
        } catch (MalformedURLException e) {
            Log.d(TAG, "Cannot parse URL from " + userProfilePicture);
        }
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Builds the string by reflection over the fields, so new fields appear in it without
        // changes here.
        return ToStringBuilder.reflectionToString(this);
    }
}
