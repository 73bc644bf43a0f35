/*
 * Holds a single rating count that Jackson reads from the "user_rating_count" key. Any other key
 * is kept by setAdditionalProperty and written back out flat by getAdditionalProperties. A missing
 * key leaves the count at 0.
 */
package com.talbelio.itcher.models.ratings;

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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("user_rating_count")
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRatingCount {

    @JsonProperty("user_rating_count") private int ratingCount;


    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("user_rating_count")
    public int getCount() {
        return this.ratingCount;
    }



    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("user_rating_count")
    public void setCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    @Override
    public String toString() {
        // Builds its text by reflection over the fields, so the side map is listed along with the
        // count.
        return ToStringBuilder.reflectionToString(this);
    }


    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();


}
