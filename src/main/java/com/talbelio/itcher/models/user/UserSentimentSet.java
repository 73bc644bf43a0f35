/*
 * Turns the comma-separated "res" string of a sentiments response into a set of Sentiment objects
 * during Jackson deserialization. setRes stores the raw string and rebuilds the set on every call,
 * keeping only the entries for which isValidSentiment holds; getUserSentiments returns that set.
 * JSON fields other than "res" are stored in additionalProperties and written back out by the
 * any-getter.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talbelio.itcher.models.productinteraction.Sentiment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Parsed user sentiments from API method
 */

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserSentimentSet {
    @JsonProperty("res")
    private String res;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Null until setRes runs. It is never serialized, so a round trip rebuilds it from "res".
     */
    @JsonIgnore
    private Set<Sentiment> userSentiments;

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("res")
    public String getRes() {
        return res;
    }

    public Set<Sentiment> getUserSentiments() {
        return userSentiments;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * store the valid sentiments in a set
     * @param res comma separated sentiments
     */
    @JsonProperty("res")
    public void setRes(String res) {
        this.res = res;
        String[] data = res.split(",");
        // A fresh set replaces any earlier one. Every piece, empty ones included, goes to the
        // Sentiment constructor, only valid results are kept, and equal sentiments collapse
        // according to Sentiment's equals and hashCode.
        userSentiments = new HashSet<Sentiment>(data.length);
        for (String ur : data) {
            Sentiment sentiment = new Sentiment(ur);
            if (sentiment.isValidSentiment()) {
                userSentiments.add(sentiment);
            }
        }
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
