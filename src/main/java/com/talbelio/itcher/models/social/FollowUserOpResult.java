/*
 * Holds the two integer counts of a response with the "this_following_count" and
 * "that_followers_count" keys, as in the sample above. Both are primitive ints, so a missing key
 * leaves 0 and output always writes both, in the order declared. Other keys go to the side map.
 */
package com.talbelio.itcher.models.social;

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

// {"this_following_count":1,"that_followers_count":1}

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "this_following_count", "that_followers_count" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowUserOpResult {

    @JsonProperty("this_following_count") private int thisFollowingCount;
    @JsonProperty("that_followers_count") private int thatFollowersCount;



    // Returns the live map rather than a copy, so callers that change it change what is written on
    // the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("that_followers_count")
    public int getThatFollowersCount() {
        return this.thatFollowersCount;
    }

    @JsonProperty("this_following_count")
    public int getThisFollowingCount() {
        return this.thisFollowingCount;
    }



    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    @JsonProperty("that_followers_count")
    public void setThatFollowersCount(int thatFollowersCount) {
        this.thatFollowersCount = thatFollowersCount;
    }

    @JsonProperty("this_following_count")
    public void setThisFollowingCount(int thisFollowingCount) {
        this.thisFollowingCount = thisFollowingCount;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    // Created with the object, so the any-setter has a map to store into while Jackson reads.
    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();
}
