/*
 * Jackson model of a user's public profile that keeps every key it reads. The three named keys go
 * to their own fields through the annotated setters, and any other key is stored by
 * setAdditionalProperty. On write the any-getter emits those stored entries beside the named keys,
 * with null fields left out.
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

/**
 * The public profile of a user: id, name and picture URL.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "user_id", "name", "user_profile_picture" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialUser {

    @JsonProperty("user_id") private String userId;
    @JsonProperty("name") private String name;
    @JsonProperty("user_profile_picture") private String userProfilePicture;
    // Starts empty, so a reply with only the three named keys leaves an empty map rather than
    // null.
    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the map itself, so a caller's changes alter what is later serialized.
        return this.additionalProperties;
    }

    @JsonProperty("user_id")
    public String getUserId() {
        return this.userId;
    }

    @JsonProperty("name")
    public String getName() {
        return this.name;
    }

    @JsonProperty("user_profile_picture")
    public String getUserProfilePicture() {
        return this.userProfilePicture;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key replaces the earlier value, as HashMap.put does.
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("user_profile_picture")
    public void setUserProfilePicture(String userProfilePicture) {
        this.userProfilePicture = userProfilePicture;
    }
}
