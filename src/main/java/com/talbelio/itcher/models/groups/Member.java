/*
 * Holds one group member as Jackson reads or writes it: four string fields bound to snake_case
 * keys, plus a map that collects any other keys so they survive a read-then-write round trip. Null
 * fields are left out on output, and the map's entries are written back as top-level keys after
 * the named ones. The admin flag stays a raw string and is interpreted only through isAdmin().
 */
package com.talbelio.itcher.models.groups;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "user_id",
    "is_admin",
    "profile_picture",
    "name"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Member implements Serializable {

    @JsonProperty("user_id")
    private String userId;
    // Kept as the raw string, so whatever text the server sends is stored unchanged; isAdmin()
    // turns it into a boolean.
    @JsonProperty("is_admin")
    private String isAdmin;
    @JsonProperty("profile_picture")
    private String profilePicture;
    @JsonProperty("name")
    private String name;
    // Filled by the any-setter with each key that matches no declared property; the any-getter
    // flattens its entries back into the object when serialized.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public Member() {
    }

    @JsonProperty("user_id")
    public String getUserId() {
        return userId;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("is_admin")
    public String getIsAdmin() {
        return isAdmin;
    }

    @JsonProperty("is_admin")
    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    // Returns true when server returns either 'true' or '1'
    @JsonIgnore
    public boolean isAdmin() {
        // Boolean.parseBoolean ignores case and returns false for null, so "TRUE" also counts,
        // while null, "0", "yes" or "2" all give false; @JsonIgnore keeps this derived value from
        // being written as an extra property.
        return ("1".equals(isAdmin) || Boolean.parseBoolean(isAdmin));
    }

    @JsonProperty("profile_picture")
    public String getProfilePicture() {
        return profilePicture;
    }

    @JsonProperty("profile_picture")
    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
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
        builder.append("userId", userId);
        builder.append("isAdmin", isAdmin);
        builder.append("profilePicture", profilePicture);
        builder.append("name", name);
        builder.append("additionalProperties", additionalProperties);
        return builder.toString();
    }
}
