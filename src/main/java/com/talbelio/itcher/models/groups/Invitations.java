/*
 * Groups a user's invitations into two lists: those received, under "pending_invitations", and
 * those sent, under "sent_invitations", each element parsed as its own type. Either list is null
 * rather than empty when its key is missing. Other input keys are routed through the any-setter
 * into additionalProperties, and the any-getter writes them back out beside the two lists.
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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The group invitations available for the user: the ones sent to the user
 * ("pending_invitations") and the ones the user sent ("sent_invitations").
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"pending_invitations",	// invitations sent to you
	"sent_invitations"		// invitations you sent
})
public class Invitations {
	// Null until set, so callers must check for null before iterating; NON_NULL then leaves the
	// key out of written JSON.
	@JsonProperty("pending_invitations")
	private List<PendingInvitation> pendingInvitations = null;
	
	// Same null rules as pendingInvitations; the two lists are set independently and are not
	// checked against each other.
	@JsonProperty("sent_invitations")
	private List<SentInvitation> sentInvitations = null;
	
    // Starts empty and is only ever added to by the any-setter; the getter returns this same map.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }
    
    @JsonProperty("pending_invitations")
    public List<PendingInvitation> getPendingInvitations() {
        return pendingInvitations;
    }
    
    @JsonProperty("sent_invitations")
    public List<SentInvitation> getSentInvitations() {
        return sentInvitations;
    }
    
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("pending_invitations")
    public void setPendingInvitations(List<PendingInvitation> pendingInvitations) {
        this.pendingInvitations = pendingInvitations;
    }
    
    @JsonProperty("sent_invitations")
    public void setSentInvitations(List<SentInvitation> sentInvitations) {
        this.sentInvitations = sentInvitations;
    }
    
    // Shows both lists and the extra properties; each invitation in a list appears through its own
    // toString.
    @Override
    public String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(this);
        toStringBuilder.append("pendingInvitations", pendingInvitations);
        toStringBuilder.append("sentInvitations", sentInvitations);
        toStringBuilder.append("additionalProperties", additionalProperties);
        return toStringBuilder.toString();
    }
}
