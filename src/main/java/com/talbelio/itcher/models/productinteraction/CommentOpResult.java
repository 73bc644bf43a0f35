/*
 * Holds the server's reply to an operation on a comment: a result string plus updated like,
 * dislike and comment counts. The count setters take text and turn it into ints, using 0 when the
 * text isn't a number. Unknown keys are kept in a side map and written back on serialization.
 */
package com.talbelio.itcher.models.productinteraction;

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
public class CommentOpResult {

    public final static String TAG = "CommentOpResult";

    /**
     * The result string exactly as the server sends it; nothing here checks or interprets its
     * value.
     */
    @JsonProperty("res")
    private String res;
    /**
     * The counters are protected and the setters take strings, so Jackson goes through the setters
     * and converts them.
     */
    @JsonProperty("num_likes")
    protected int numLikes;
    @JsonProperty("num_dislikes")
    protected int numDislikes;
    @JsonProperty("num_comments")
    protected int numComments;
    /**
     * Filled only by setAdditionalProperty and returned unchanged by the any-getter.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("res")
    public String getRes() {
        return res;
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

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("res")
    public void setRes(String res) {
        this.res = res;
    }

    /**
     * "7" gives 7. A non-numeric value or null gives 0 and, unlike the Comment setters, nothing is
     * logged.
     */
    @JsonProperty("num_comments")
    public void setNumComments(String numComments) {
        try {
            this.numComments = Integer.parseInt(numComments);
        } catch (NumberFormatException e) {
            this.numComments = 0;
        }
    }

    @JsonProperty("num_likes")
    public void setNumLikes(String numLikes) {
        try {
            this.numLikes = Integer.parseInt(numLikes);
        } catch (NumberFormatException e) {
            this.numLikes = 0;
        }
    }

    @JsonProperty("num_dislikes")
    public void setNumDislikes(String numDislikes) {
        try {
            this.numDislikes = Integer.parseInt(numDislikes);
        } catch (NumberFormatException e) {
            this.numDislikes = 0;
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
