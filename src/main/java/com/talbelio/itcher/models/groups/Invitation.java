/*
 * Describes one group invitation: its id, the group's id, name and description, and whether the
 * group is a couple, each bound to a snake_case JSON key. Fields are protected, so a subclass can
 * read them directly. Input keys beyond these go through the any-setter into additionalProperties,
 * which the any-getter writes back out; the declared order fixes how the named keys appear on
 * output.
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

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"invitation_id",
	"group_id",	
	"group_name",
	"is_couple",
	"group_description"
})
public class Invitation {
	@JsonProperty("group_description")
	protected String groupDescription;
	
	@JsonProperty("group_id")
	protected String groupId;
	
	@JsonProperty("group_name")
	protected String groupName;
	
	@JsonProperty("invitation_id")
	protected String invitationId;
	
	// Boxed Boolean gives three states: true, false, or null when the key is missing, and a null
	// value is dropped from written JSON.
	@JsonProperty("is_couple")
	protected Boolean isCouple;
	
    // Mutable and protected, starting empty; the getter returns this same map, so changes a caller
    // makes to it show up in later serialization.
    @JsonIgnore
    protected Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("group_description")
    public String getGroupDescription() {
        return groupDescription;
    }

    @JsonProperty("group_id")
    public String getGroupId() {
        return groupId;
    }
    
    @JsonProperty("group_name")
    public String getGroupName() {
        return groupName;
    }
    
    @JsonProperty("invitation_id")
    public String getInvitationId() {
        return invitationId;
    }

    // Returns the boxed value as stored, so callers unboxing it must handle null.
    @JsonProperty("is_couple")
	public Boolean getIsCouple() {
		return isCouple;
	}

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
    
    @JsonProperty("group_description")
    public void setGroupDescription(String groupDescription) {
    	this.groupDescription = groupDescription;
    }

    @JsonProperty("group_id")
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    
    @JsonProperty("group_name")
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    
    @JsonProperty("invitation_id")
    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    @JsonProperty("is_couple")
	public void setIsCouple(Boolean isCouple) {
		this.isCouple = isCouple;
	}
}
