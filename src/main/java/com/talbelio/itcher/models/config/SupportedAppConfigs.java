/*
 * Groups the per-platform AppConfig objects that Jackson reads from the "android" and "ios" keys.
 * Each platform's block is parsed with AppConfig's own lenient rules. Any other top-level keys are
 * kept in a side map so they survive a read-and-write round trip.
 */
package com.talbelio.itcher.models.config;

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
        "android",
        "iOS"
})
public class SupportedAppConfigs {

    // Null when the JSON has no "android" block. NON_NULL then leaves it out on output.
    @JsonProperty("android")
    private AppConfig androidConfig;

    @JsonProperty("ios")
    private AppConfig iOSConfig;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("android")
    public AppConfig getAndroidConfig() {
        return androidConfig;
    }

    @JsonProperty("ios")
    public AppConfig getIOSConfig() {
        return iOSConfig;
    }

    // Receives every top-level key other than "android" and "ios". A repeated key overwrites the
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("android")
    public void setAndroidConfig(AppConfig androidConfig) {
        this.androidConfig = androidConfig;
    }

    @JsonProperty("ios")
    public void setIOSConfig(AppConfig iOSConfig) {
        this.iOSConfig = iOSConfig;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
