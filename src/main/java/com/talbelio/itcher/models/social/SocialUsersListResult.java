/*
 * Holds two lists of ExtendedSocialUser: the users under "user_followers" and those under
 * "user_following". Each element is built through ExtendedSocialUser's setters, so a count that
 * fails to parse in one entry becomes 0 in that entry without failing the list. Output writes
 * followers, then following.
 */
package com.talbelio.itcher.models.social;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "user_followers", "user_following" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialUsersListResult {

    // Both lists start empty, so a response carrying only one of the keys still gives an empty,
    // non-null list for the other. An explicit JSON null replaces the list with null.
    @JsonProperty("user_followers") private List<ExtendedSocialUser> userFollowers = new ArrayList<>();
    @JsonProperty("user_following") private List<ExtendedSocialUser> userFollowing = new ArrayList<>();



    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("user_followers")
    public List<ExtendedSocialUser> getUserFollowers() {
        return userFollowers;
    }

    @JsonProperty("user_following")
    public List<ExtendedSocialUser> getUserFollowing() {
        return userFollowing;
    }



    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("user_followers")
    public void setUserFollowers(List<ExtendedSocialUser> userFollowers) {
        this.userFollowers = userFollowers;
    }

    @JsonProperty("user_following")
    public void setUserFollowing(List<ExtendedSocialUser> userFollowing) {
        this.userFollowing = userFollowing;
    }



    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    // Declared after the lists but still created at construction, so the any-setter has a map to
    // fill from the first unknown key.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();
}
