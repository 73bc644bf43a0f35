/*
 * Turns the comma-separated "res" string of a ratings response into a set of UserRating objects
 * when Jackson deserializes it. setRes stores the raw string, builds a new set on each call, and
 * keeps only the entries whose isValidRating check passes; getRatingSet returns that set. Other
 * JSON fields go to additionalProperties.
 */
package com.talbelio.itcher.models.user;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talbelio.itcher.models.ratings.UserRating;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Parsed user ratings from API method
 */

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserRatingSet {
    @JsonProperty("res")
    private String res;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Null until setRes runs. The field is excluded from JSON, so only the raw "res" string is
     * written back out.
     */
    @JsonIgnore
    private Set<UserRating> userRatings;

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public Set<UserRating> getRatingSet() {
        return userRatings;
    }

    @JsonProperty("res")
    public String getRes() {
        return res;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * store the valid ratings in a set
     * @param res comma separated ratings
     */
    @JsonProperty("res")
    public void setRes(String res) {
        this.res = res;
        String[] data = res.split(",");
        // The set is sized from the piece count. Each piece, empty ones included, is parsed by the
        // UserRating constructor, and duplicates collapse according to UserRating's equals and
        // hashCode.
        userRatings = new HashSet<UserRating>(data.length);
        for (String ur : data) {
            UserRating rating = new UserRating(ur);
            if (rating.isValidRating()) {
                userRatings.add(rating);
            }
        }
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
