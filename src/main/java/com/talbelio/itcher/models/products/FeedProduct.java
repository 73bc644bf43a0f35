/*
 * Holds one product entry of a feed as Jackson maps it, adding to Product an update time, rating
 * and review counts, the user's own rating and review, and a short description. Numeric and date
 * values arrive through setters that take text, parse it and substitute a fallback instead of
 * throwing, so a malformed value in these fields does not abort reading the object. JSON keys with
 * no matching property go through the any-setter into this class's own map, and the any-getter
 * writes them back out as top-level keys.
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
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"product_id","product_num_ratings","product_num_reviews","root_category_id","rating","last_updated","product_name","product_average_rating","images","categories","product_short_description"})
public class FeedProduct extends Product implements Serializable{

    public static final String TAG = "FeedProduct";

    @JsonProperty("last_updated")
    protected Date lastUpdated;
    @JsonProperty("product_num_ratings")
    protected int productNumRatings;
    @JsonProperty("product_num_reviews")
    protected int productNumReviews;
    // Filled from the JSON key rating and kept apart from product_average_rating, which Product
    // stores.
    @JsonProperty("rating")
    protected int userRating;
    @JsonProperty("product_short_description")
    protected String productShortDescription;
    @JsonProperty("user_review")
    protected ExtendedReview userReview;

    // Declared again here, so this class and Product each have a field of this name; the
    // overridden any-getter and any-setter use only this one.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    @Override
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("last_updated")
    public Date getLastUpdated() {
        return lastUpdated;
    }

    @JsonProperty("product_num_ratings")
    public int getProductNumRatings() {
        return productNumRatings;
    }

    @JsonProperty("product_num_reviews")
    public int getProductNumReviews() {
        return productNumReviews;
    }

    @JsonProperty("product_short_description")
    public String getProductShortDescription() {
        return productShortDescription;
    }

    @JsonProperty("rating")
    public int getUserRating() {
        return userRating;
    }

    @JsonProperty("user_review")
    public ExtendedReview getUserReview() {
        return userReview;
    }

    @JsonAnySetter
    @Override
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Parses text of the pattern year-month-day hour:minute:second with a new formatter on each
    // call. On any exception it stores the current time rather than null, so the field is non-null
    // after this setter runs, and it logs the raw input at debug level.
    @JsonProperty("last_updated")
    public void setLastUpdated(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.lastUpdated = format.parse(date);
        } catch (Exception ex) {
            this.lastUpdated = new Date();
            Log.d(TAG, "Unable to parse date from " + date);
        }
    }

    // Integer.parseInt throws NumberFormatException for null, empty or non-integer text, so "12"
    // gives 12 while "12.5" or a missing value gives 0.
    @JsonProperty("product_num_ratings")
    public void setProductNumRatings(String number) {
        try {
            this.productNumRatings = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.productNumRatings = 0;
        }
    }

    // Same parse-or-zero rule as setProductNumRatings.
    @JsonProperty("product_num_reviews")
    public void setProductNumReviews(String number) {
        try {
            this.productNumReviews = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.productNumReviews = 0;
        }
    }

    @JsonProperty("product_short_description")
    public void setProductShortDescription(String productShortDescription) {
        this.productShortDescription = productShortDescription;
    }

    // Unlike the count setters, an unparseable value falls back to the value of
    // RatingManager.Rating.OK rather than 0, and the input is logged.
    @JsonProperty("rating")
    public void setUserRating(String number) {
        try {
            this.userRating = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.userRating = RatingManager.Rating.OK.getValue();
            Log.d(TAG, "Unable to parse user rating from " + number);
        }
    }

    @JsonProperty("user_review")
    public void setUserReview(ExtendedReview userReview) {
        this.userReview = userReview;
    }

    // Built by reflection over the object's fields, so a new field shows up here without edits.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
