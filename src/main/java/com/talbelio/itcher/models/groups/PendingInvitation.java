/*
 * Models an invitation the current user has received, as Jackson maps it: it adds the inviter's
 * details to the invitation fields inherited from Invitation and gathers unrecognized keys in its
 * own map. On output, null values are omitted, keys follow the listed order, and the extra map's
 * entries are appended as top-level keys.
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
    "inviter_details",
    "invitation_id",
    "group_id",
    "group_name",
    "is_couple",
    "group_description"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PendingInvitation extends Invitation{

    @JsonProperty("inviter_details")
    private InvitationUserDetails inviterDetails;
    // This subclass's own map backs the overridden any-getter and any-setter, so unknown keys read
    // into a PendingInvitation land here.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public PendingInvitation() {
    }

    @JsonProperty("inviter_details")
    public InvitationUserDetails getInviterDetails() {
        return inviterDetails;
    }

    @JsonProperty("inviter_details")
    public void setInviterDetails(InvitationUserDetails inviterDetails) {
        this.inviterDetails = inviterDetails;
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
        // Reads the inherited invitation fields directly rather than through getters, then the
        // extras, so the log text shows the whole invitation.
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("inviterDetails", inviterDetails);
        builder.append("invitationId", invitationId);
        builder.append("groupId", groupId);
        builder.append("groupName", groupName);
        builder.append("isCouple", isCouple);
        builder.append("groupDescription", groupDescription);
        builder.append("additionalProperties", additionalProperties);
        return builder.toString();
    }
}
