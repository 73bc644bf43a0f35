/*
 * Holds follower and following counts for one user, read by Jackson from "user_followers_count"
 * and "user_following_count" as in the sample above. The setters take int, so unlike
 * ExtendedSocialUser there is no parse-or-zero step here, and Jackson's own number binding
 * applies. No property order is set, so output order follows Jackson's defaults. Absent keys leave
 * 0, and both counts are always written because they are primitives.
 */
package com.talbelio.itcher.models.social;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

// {
//     "user_following_count": 1,
        //     "user_followers_count": 3
//     }

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialUsersCountResult {

    @JsonProperty("user_followers_count") private int userFollowersCount;
    @JsonProperty("user_following_count") private int userFollowingCount;




    /**
     * Returns the live map rather than a copy, so caller changes affect later output.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("user_followers_count")
    public int getUserFollowersCount() {
        return userFollowersCount;
    }

    @JsonProperty("user_following_count")
    public int getUserFollowingCount() {
        return userFollowingCount;
    }


    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("user_followers_count")
    public void setUserFollowersCount(int userFollowersCount) {
        this.userFollowersCount = userFollowersCount;
    }

    @JsonProperty("user_following_count")
    public void setUserFollowingCount(int userFollowingCount) {
        this.userFollowingCount = userFollowingCount;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }


    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();
}
