/*
 * Maps a review as listed on a user's profile: the review text and its creation and update dates,
 * on top of what Review holds. The date setters take text in "yyyy-MM-dd HH:mm:ss" form and use
 * the current time when it can't be read. Unknown keys are collected in this class's map through
 * the overridden any-getter and any-setter, and written back on serialization.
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "review_id",
        "num_comments",
        "num_likes",
        "num_dislikes",
        "review_link",
        "review_note",
        "last_updated",
        "review_date"
})
public class ProfileReview extends Review implements Serializable {

    public final static String TAG = "ProfileReview";

    // Stored as given; nothing checks length or content.
    @JsonProperty("review_note")
    private String reviewNote;
    @JsonProperty("last_updated")
    private Date lastUpdated;
    @JsonProperty("review_date")
    private Date reviewDate;
    // Receives every key the any-setter gets, and the overridden any-getter returns it.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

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

    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("review_note")
    public void setReviewNote(String reviewNote) {
        this.reviewNote = reviewNote;
    }

    // The text is read in the device's default time zone. Null, an empty value or another layout
    // gives the current time and a debug log, so the field is not null after this runs.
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

    // Same as setLastUpdated. "2019-07-01 10:00:00" parses, while "2019-07-01" alone fails because
    // the time part is missing, and gives the current time.
    @JsonProperty("review_date")
    public void setReviewDate(String reviewDate)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.reviewDate = df.parse(reviewDate);
        } catch (Exception e) {
            this.reviewDate = new Date();
            Log.d(TAG, "Unable to parse date from " + reviewDate);
        }
    }

    @Override
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
