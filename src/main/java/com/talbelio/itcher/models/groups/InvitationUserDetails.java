/*
 * Holds the identifying details of a user in an invitation: user id, display name and profile
 * picture value, each bound to a snake_case key with explicit getters and setters. Unknown input
 * keys go through the any-setter into additionalProperties and are written back out by the
 * any-getter, so round-tripping keeps them. Null fields are omitted on output, and the named keys
 * are written in the declared order.
 */
package com.talbelio.itcher.models.groups;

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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"user_id", 
	"name",
	"profile_picture"
})
public class InvitationUserDetails {
	@JsonProperty("user_id")
    private String userId;
    
	@JsonProperty("name")
    private String name;
    
	@JsonProperty("profile_picture")
    private String profilePicture;
    
    // Created empty at construction so the any-setter can put into it at once; the getter hands
    // out this same map rather than a copy.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }
    
    @JsonProperty("name")
    public String getName() {
        return name;
    }
    
    @JsonProperty("profile_picture")
    public String getProfilePicture() {
        return profilePicture;
    }
    
    @JsonProperty("user_id")
    public String getUserId() {
        return userId;
    }
    
    // A repeated key overwrites the earlier value, since this is a plain HashMap put.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
    	additionalProperties.put(name, value);
    }
    
    @JsonProperty("name")
    public void setName(String name) {
    	this.name = name;
    }
    
    @JsonProperty("profile_picture")
    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }
    
    @JsonProperty("user_id")
    public void setUserId(String userId) {
    	this.userId = userId;
    }

    // Names each field explicitly instead of using reflection, so a field added later will not
    // appear unless appended here.
    @Override
    public String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(this);
        toStringBuilder.append("userId", userId);
        toStringBuilder.append("name", name);
        toStringBuilder.append("profilePicture", profilePicture);
        toStringBuilder.append("additionalProperties", additionalProperties);
        return toStringBuilder.toString();
    }
}
