/*
 * Binds one push-notification group from JSON with Jackson: an id, a name, a description and an
 * enabled flag, plus a side map for keys that have no mapped property. On read, Jackson calls the
 * annotated setters, so the flag goes through setEnabled's string test and every other key goes to
 * setAdditionalProperty. On write, the annotated getters supply the values and
 * getAdditionalProperties spreads the side map's entries in as top-level keys. Null strings are
 * left out of the output, while enabled, being a primitive, is always written.
 */
package com.talbelio.itcher.models.pushnotifications;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotificationGroup implements Serializable {

    @JsonProperty("push_notification_group_id") private String notificationGroupId;
    @JsonProperty("push_notification_group_name") private String notificationGroupName;
    @JsonProperty("push_notification_group_description") private String notificationGroupDescription;
    @JsonProperty("enabled") private boolean isEnabled;

    /**
     * Returns the live map rather than a copy, so entries a caller adds here appear in the next
     * serialization.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("push_notification_group_description")
    public String getNotificationGroupDescription() {
        return this.notificationGroupDescription;
    }

    @JsonProperty("push_notification_group_id")
    public String getNotificationGroupId() {
        return this.notificationGroupId;
    }

    @JsonProperty("push_notification_group_name")
    public String getNotificationGroupName() {
        return this.notificationGroupName;
    }

    @JsonProperty("enabled")
    public boolean isEnabled() {
        return this.isEnabled;
    }


    public void setAdditionalProperties(Map<String, Object> properties) {
        this.additionalProperties = properties;
    }

    @JsonAnySetter
    private void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Only the exact string "1" sets the flag, so "0", "true" and "" all give false; a null
     * argument throws NullPointerException because equals is called on it.
     */
    @JsonProperty("enabled")
    public void setEnabled(String isEnabled) {
        this.isEnabled = isEnabled.equals("1");
    }

    @JsonProperty("push_notification_group_description")
    public void setNotificationGroupDescription(String notificationGroupDescription) {
        this.notificationGroupDescription = notificationGroupDescription;
    }

    @JsonProperty("push_notification_group_id")
    public void setNotificationGroupId(String notificationGroupId) {
        this.notificationGroupId = notificationGroupId;
    }

    @JsonProperty("push_notification_group_name")
    public void setNotificationGroupName(String notificationGroupName) {
        this.notificationGroupName = notificationGroupName;
    }



    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();
}
