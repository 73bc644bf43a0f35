/*
 * Reads the reply to answering a group invitation. "res" holds only an error message, so its
 * absence is taken as success; "active_groups" arrives as group id to integer and is converted to
 * group id to boolean as it is set; "accepted_group_details" holds the joined group's details.
 * Other keys are collected in additionalProperties.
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

/**
 * Result of answering a group invitation.
 * 
 * "active_groups" maps group ids to 1 (active) or another number (inactive).
 * If an error has occurred, "res" will contain an error message
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"res",
	"active_groups"
})
public class InvitationAckResult {
	@JsonProperty("res")
	private String res;
	
	// Stores the converted booleans, not the raw integers from JSON, and stays null until
	// setActiveGroups runs.
	@JsonProperty("active_groups")
	private Map<String, Boolean> activeGroups = null;
	
	@JsonProperty("accepted_group_details")
	private UserGroupDetails acceptedGroupDetails = null;
	
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();
	
	@JsonProperty("accepted_group_details")
	public UserGroupDetails getAcceptedGroupDetails() {
		return acceptedGroupDetails;
	}
	
	@JsonProperty("active_groups")
	public Map<String, Boolean> getActiveGroupStatus() {
		return activeGroups;
	}
	
	@JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }
	
	// Returns res unchanged, which is null on success.
	public String getError() {
		return res;
	}
	
	// True whenever "res" was absent or JSON null; any string there, even an empty one, counts as
	// failure.
	public boolean isSuccess() {
		return res == null;	// if we accepted the invite, our response will not contain an error message
	}
	
	@JsonProperty("accepted_group_details")
	public void setAcceptedGroupDetails(UserGroupDetails acceptedGroupDetails) {
		this.acceptedGroupDetails = acceptedGroupDetails;
	}
	
	// Replaces the whole map on each call. Example: {"g1": 1, "g2": 0, "g3": 2} becomes {g1: true,
	// g2: false, g3: false}, since only the value 1 marks a group active.
	@JsonProperty("active_groups")
	public void setActiveGroups(Map<String, Integer> activeGroups) {
		this.activeGroups = new HashMap<String, Boolean>();
		
		// A null argument throws NullPointerException here.
		for (Map.Entry<String, Integer> entry : activeGroups.entrySet()) {
			// getValue() is unboxed to compare with the int 1, so a null value inside the map
			// throws NullPointerException.
			boolean isActive = entry.getValue() == 1;
			this.activeGroups.put(entry.getKey(), isActive);
		}
	}
	
	@JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
		additionalProperties.put(name, value);
	}
    
    // Lists activeGroups and the extra properties; res and acceptedGroupDetails do not appear in
    // the output.
    @Override
    public String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(this);
        toStringBuilder.append("activeGroups", activeGroups);
        toStringBuilder.append("additionalProperties", additionalProperties);
        return toStringBuilder.toString();
    }
}
