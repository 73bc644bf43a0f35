/*
 * Wraps the active_groups list, each entry deserialized into a full UserGroupDetails including its
 * members and pending members. Any other top-level keys are kept in the extra map and written back
 * as top-level keys on output, while a null list is omitted.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "active_groups"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserGroupMemberships {

    // Null, not empty, when the key is missing, and NON_NULL then omits it on output; iterate only
    // after a null check.
    @JsonProperty("active_groups")
    private List<UserGroupDetails> activeGroups = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public UserGroupMemberships() {
    }

    // Returns the stored list itself, so changes made through it are seen by this object.
    @JsonProperty("active_groups")
    public List<UserGroupDetails> getActiveGroups() {
        return activeGroups;
    }

    @JsonProperty("active_groups")
    public void setActiveGroups(List<UserGroupDetails> activeGroups) {
        this.activeGroups = activeGroups;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("activeGroups", activeGroups);
        builder.append("additionalProperties", additionalProperties);
        return builder.toString();
    }
}
