/*
 * Holds one platform's minimum-version requirements and latest version name as read from JSON.
 * Jackson matches the snake_case keys through the annotated setters, which take each value as text
 * and parse it. A value that cannot be parsed becomes null instead of raising an error. Getters
 * expose the parsed values under different method names, while the annotations keep the JSON keys
 * the same in both directions. Keys that match no property are collected in a side map.
 */
package com.talbelio.itcher.models.config;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Because of NON_NULL, any field left unset or cleared by a failed parse is omitted when the
 * object is written back out. Unknown keys are kept by the any-setter rather than dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "min_version_code",
        "min_version_major",
        "min_version_minor",
        "min_version_revision",
        "min_version_support_ends_on",
        "latest_version_name"
})
public class AppConfig {

    @JsonProperty("latest_version_name")
    private String latestVersionName;

    @JsonProperty("min_version_code")
    private Integer minVersionCode;

    @JsonProperty("min_version_major")
    private Integer minVersionMajor;

    @JsonProperty("min_version_minor")
    private Integer minVersionMinor;

    @JsonProperty("min_version_revision")
    private Integer minVersionRevision;

    @JsonProperty("min_version_support_ends_on")
    private Date minVersionSupportEnd;

    // Catch-all for extra JSON keys, filled by setAdditionalProperty and written back flat by
    // getAdditionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("latest_version_name")
    public String getLatestVersionName() {
        return latestVersionName;
    }

    @JsonProperty("min_version_support_ends_on")
    public Date getMinVersionSupportEnd() {
        return minVersionSupportEnd;
    }

    @JsonProperty("min_version_major")
    public Integer getMinimumSupportedMajor() {
        return minVersionMajor;
    }

    @JsonProperty("min_version_minor")
    public Integer getMinimumSupportedMinor() {
        return minVersionMinor;
    }

    @JsonProperty("min_version_revision")
    public Integer getMinimumSupportedRevision() {
        return minVersionRevision;
    }

    @JsonProperty("min_version_code")
    public Integer getMinimumVersionCode() {
        return minVersionCode;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("latest_version_name")
    public void setLatestVersionName(String latestVersionName) {
        this.latestVersionName = latestVersionName;
    }

    // The text is read as epoch milliseconds, so "1000" gives a Date one second after the epoch.
    // Non-numeric text, an empty string or null all end in NumberFormatException, and the field
    // becomes null.
    @JsonProperty("min_version_support_ends_on")
    public void setMinVersionSupportEnd(String minVersionSupportEndSinceEpoch) {
        try {
            long value = Long.parseLong(minVersionSupportEndSinceEpoch);
            this.minVersionSupportEnd = new Date(value);
        } catch (NumberFormatException exception) {
            this.minVersionSupportEnd = null;
        }
    }

    // Integer.parseInt accepts only whole numbers in int range, so "3" gives 3. "3.1", "abc",
    // null, or "3000000000" (out of int range) set the field to null. The minor, revision and code
    // setters below follow the same rule.
    @JsonProperty("min_version_major")
    public void setMinimumSupportedMajor(String majorVersionString) {
        try {
            this.minVersionMajor = Integer.parseInt(majorVersionString);
        } catch (NumberFormatException exception) {
            this.minVersionMajor = null;
        }
    }

    @JsonProperty("min_version_minor")
    public void setMinimumSupportedMinor(String minorVersionString) {
        try {
            this.minVersionMinor = Integer.parseInt(minorVersionString);
        } catch (NumberFormatException exception) {
            this.minVersionMinor = null;
        }
    }

    @JsonProperty("min_version_revision")
    public void setMinimumSupportedRevision(String revisionVersionString) {
        try {
            this.minVersionRevision = Integer.parseInt(revisionVersionString);
        } catch (NumberFormatException exception) {
            this.minVersionRevision = null;
        }
    }

    // The JSON key is min_version_code. getMinimumVersionCode reads the same field back.
    @JsonProperty("min_version_code")
    public void setMinimumSupportedVersionCode(String versionCodeString) {
        try {
            this.minVersionCode = Integer.parseInt(versionCodeString);
        } catch (NumberFormatException exception) {
            this.minVersionCode = null;
        }
    }

    // The reflective output lists every field, including the additionalProperties map.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
