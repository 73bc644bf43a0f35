/*
 * Describes one user match: a display name, a user id and a profile picture, all plain strings.
 * Unlike its sibling models it has no ignoreUnknown setting, but the any-setter takes every
 * unmapped key, so unexpected fields land in the side map instead of stopping the read. Output
 * lists the three known keys in their declared order and leaves each out when it is null.
 */
package com.talbelio.itcher.models.search;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(value = {"display_name", "user_id", "user_profile_picture"})
public class UserMatch {

    @JsonProperty("display_name") private String displayName;
    @JsonProperty("user_id") private String userId;
    @JsonProperty("user_profile_picture") private String userProfilePicture;


    // Returns the live map, so changes a caller makes through it are reflected in later output and
    // in toString.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }


    @JsonProperty("display_name")
    public String getDisplayName() {
        return this.displayName;
    }

    @JsonProperty("user_id")
    public String getUserId() {
        return this.userId;
    }

    @JsonProperty("user_profile_picture")
    public String getUserProfilePicture() { return this.userProfilePicture; }




    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("display_name")
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("user_profile_picture")
    public void setUserProfilePicture(String userProfilePicture) {
        this.userProfilePicture = userProfilePicture;
    }



    @Override
    public String toString() {
        // Builds the text by hand from the four fields, so any field added to the class must also
        // be appended here to appear.
        final ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("displayName", this.displayName);
        builder.append("userId", this.userId);
        builder.append("userProfilePicture", this.userProfilePicture);
        builder.append("additionalProperties", this.additionalProperties);
        return builder.toString();
    }

    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();
}
