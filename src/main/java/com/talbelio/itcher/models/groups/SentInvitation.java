/*
 * Models an invitation the current user has sent, as Jackson maps it: the invitee's details, a
 * status string and a group image URL sit alongside the invitation fields inherited from
 * Invitation. Unknown keys go into this class's own extra map through the overridden any-setter
 * and are written back after the named keys, while null fields are dropped on output. The property
 * order interleaves inherited keys with the new ones, placing group_image_url last among the named
 * keys.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "invited_user_details",
    "invitation_status",
    "invitation_id",
    "group_id",
    "group_name",
    "is_couple",
    "group_description",
    "group_image_url"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class SentInvitation extends Invitation{

    @JsonProperty("invited_user_details")
    private InvitationUserDetails invitedUserDetails;
    // A free-form string stored as sent; no set of allowed values is checked here, so comparisons
    // against it are up to the caller.
    @JsonProperty("invitation_status")
    private String invitationStatus;
    @JsonProperty("group_image_url")
    private String groupImageUrl;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public SentInvitation() {
    }

    @JsonProperty("invited_user_details")
    public InvitationUserDetails getInvitedUserDetails() {
        // Returns the nested object itself, so changes made through it are seen by this
        // invitation.
        return invitedUserDetails;
    }

    @JsonProperty("invited_user_details")
    public void setInvitedUserDetails(InvitationUserDetails invitedUserDetails) {
        this.invitedUserDetails = invitedUserDetails;
    }

    @JsonProperty("invitation_status")
    public String getInvitationStatus() {
        return invitationStatus;
    }

    @JsonProperty("invitation_status")
    public void setInvitationStatus(String invitationStatus) {
        this.invitationStatus = invitationStatus;
    }

    @JsonProperty("group_image_url")
    public String getGroupImageUrl() {
        return groupImageUrl;
    }

    @JsonProperty("group_image_url")
    public void setGroupImageUrl(String groupImageUrl) {
        this.groupImageUrl = groupImageUrl;
    }

    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @Override
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Builds the log text from both the subclass fields and the inherited ones, read directly
        // rather than through getters, ending with the extra map.
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("invitedUserDetails", invitedUserDetails);
        builder.append("invitationStatus", invitationStatus);
        builder.append("invitationId", invitationId);
        builder.append("groupId", groupId);
        builder.append("groupName", groupName);
        builder.append("isCouple", isCouple);
        builder.append("groupDescription", groupDescription);
        builder.append("groupImageUrl", groupImageUrl);
        builder.append("additionalProperties", additionalProperties);
        return builder.toString();
    }
}
