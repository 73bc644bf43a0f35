/*
 * Jackson model of a review whose three counts arrive as text and are parsed into ints by the
 * String setters. Keys not declared here are not dropped: setAdditionalProperty collects them in
 * additionalProperties. On writing, getAdditionalProperties puts them back beside the declared
 * keys, so they survive a read followed by a write. Null fields are left out on writing.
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
import java.util.HashMap;
import java.util.Map;

/**
 * The ids, counts, link and source of one review. Counts arrive as text; text that does not parse
 * gives 0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "product_id",
        "review_id",
        "num_comments",
        "num_likes",
        "num_dislikes",
        "review_link",
        "source"
})
public class Review implements Serializable {

    public final static String TAG = "Review";

    @JsonProperty("product_id")
    private String productId;
    @JsonProperty("review_id")
    private String reviewId;
    // int fields default to 0, so a count key missing from the reply also reads as 0.
    @JsonProperty("num_comments")
    private int numComments;
    @JsonProperty("num_likes")
    private int numLikes;
    @JsonProperty("num_dislikes")
    private int numDislikes;
    @JsonProperty("review_link")
    private String reviewLink;
    @JsonProperty("source")
    private String source;
    // @JsonIgnore keeps the map from being read or written as its own key; its entries still go in
    // and out through the any-setter and any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("product_id")
    public String getProductId() {
        return productId;
    }

    @JsonProperty("review_id")
    public String getReviewId() {
        return reviewId;
    }

    @JsonProperty("num_comments")
    public int getNumComments() {
        return numComments;
    }

    @JsonProperty("num_likes")
    public int getNumLikes() {
        return numLikes;
    }

    @JsonProperty("num_dislikes")
    public int getNumDislikes() {
        return numDislikes;
    }

    @JsonProperty("review_link")
    public String getReviewLink() {
        return reviewLink;
    }

    @JsonProperty("source")
    public String getSource() {
        return source;
    }

    // Returns the live map, not a copy; Jackson writes each entry as a top-level key next to the
    // declared ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("product_id")
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @JsonProperty("review_id")
    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    @JsonProperty("num_comments")
    public void setNumComments(String numComments) {
        try {
            // For example "12" gives 12 and "-3" gives -3. An empty string, "12.0", " 12", null,
            // or a value past int range such as "3000000000" each throw NumberFormatException and
            // give 0.
            this.numComments = Integer.parseInt(numComments);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Cannot parse number of comments from " + numComments);
            this.numComments = 0;
        }
    }

    @JsonProperty("num_likes")
    public void setNumLikes(String numLikes) {
        try {
            // Same parsing as numComments: only a plain whole number within int range is kept, and
            // any other text or null gives 0.
            this.numLikes = Integer.parseInt(numLikes);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Cannot parse number of likes from " + numLikes);
            this.numLikes = 0;
        }
    }

    @JsonProperty("num_dislikes")
    public void setNumDislikes(String numDislikes) {
        try {
            // Same parsing as the other counts, so a malformed dislike count cannot be told apart
            // from a real 0.
            this.numDislikes = Integer.parseInt(numDislikes);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Cannot parse number of dislikes from " + numDislikes);
            this.numDislikes = 0;
        }
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // The map keeps one entry per name, so a repeated unknown key replaces the earlier value.
        this.additionalProperties.put(name, value);
    }
}
