/*
 * Holds the server's reply to an operation on a review: a result string plus the updated like and
 * dislike counts. The count setters take text and store 0, with a debug log, when it isn't a
 * number. Unknown keys are kept in a side map and written back on serialization.
 */
package com.talbelio.itcher.models.productinteraction;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReviewOpResult {

    public final static String TAG = "ReviewOpResult";

    @JsonProperty("res")
    private String res;
    /**
     * Protected int fields set through the string-taking setters below.
     */
    @JsonProperty("num_likes")
    protected int numLikes;
    @JsonProperty("num_dislikes")
    protected int numDislikes;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("res")
    public String getRes() {
        return res;
    }

    @JsonProperty("num_likes")
    public int getNumLikes() {
        return numLikes;
    }

    @JsonProperty("num_dislikes")
    public int getNumDislikes() {
        return numDislikes;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("res")
    public void setRes(String res) {
        this.res = res;
    }

    /**
     * "3" gives 3; "three" or null give 0. The log message includes res only if the res key was
     * read first, since Jackson calls the setters in the order the keys arrive.
     */
    @JsonProperty("num_likes")
    public void setNumLikes(String numLikes) {
        try {
            this.numLikes = Integer.parseInt(numLikes);
        } catch (NumberFormatException e) {
            this.numLikes = 0;
            Log.d(TAG, "num_likes is not a number for review Id" + res + ", value is" + numLikes);
        }
    }

    /**
     * Same rule as setNumLikes: a non-numeric value gives 0 and a log line.
     */
    @JsonProperty("num_dislikes")
    public void setNumDislikes(String numDislikes) {
        try {
            this.numDislikes = Integer.parseInt(numDislikes);
        } catch (NumberFormatException e) {
            this.numDislikes = 0;
            Log.d(TAG, "num_dislikes is not a number for review Id" + res + ", value is" + numDislikes);
        }
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
