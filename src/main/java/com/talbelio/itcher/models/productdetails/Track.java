/*
 * Models one music track for Jackson to read. Its five JSON keys map onto String fields, which are
 * filled through their @JsonProperty annotations because there are no setters, and plain getters
 * expose them. Values stay as received text, so callers must parse position or duration
 * themselves.
 */
package com.talbelio.itcher.models.productdetails;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * There is no any-setter here, so unlisted keys are dropped, unlike in ProductAttributes and
 * MovieReleaseDates, which keep them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "position",
        "duration",
        "preview_duration",
        "preview_url"
})
public class Track implements java.io.Serializable {

    @JsonProperty("title")
    private String title;

    @JsonProperty("position")
    private String position;

    // Both durations are kept as the exact text received, in whatever format the payload uses.
    @JsonProperty("duration")
    private String duration;

    @JsonProperty("preview_duration")
    private String previewDuration;

    @JsonProperty("preview_url")
    private String previewUrl;

    @JsonProperty("duration")
    public String getDuration() {
        return duration;
    }

    @JsonProperty("position")
    public String getPosition() {
        return position;
    }

    @JsonProperty("preview_duration")
    public String getPreviewDuration() {
        return previewDuration;
    }

    @JsonProperty("preview_url")
    public String getPreviewUrl() {
        return previewUrl;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

}
