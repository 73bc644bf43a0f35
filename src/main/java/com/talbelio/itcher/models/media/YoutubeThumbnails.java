/*
 * Gathers the thumbnail sizes offered for one YouTube video, read from the keys default, medium,
 * high, standard and maxres, each a YoutubeThumbnail. Any size missing from the response stays
 * null and NON_NULL leaves it out of the output, so code choosing a size must check for null.
 * Other keys are kept in additionalProperties.
 */
package com.talbelio.itcher.models.media;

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
        "default",
        "medium",
        "high",
        "standard",
        "maxres"
})
public class YoutubeThumbnails implements java.io.Serializable {

    // The field is called defaultThumbnail because default is a reserved word in Java; the
    // annotation maps it back to the "default" key.
    @JsonProperty("default")
    private YoutubeThumbnail defaultThumbnail;
    @JsonProperty("medium")
    private YoutubeThumbnail medium;
    @JsonProperty("high")
    private YoutubeThumbnail high;
    @JsonProperty("standard")
    private YoutubeThumbnail standard;
    @JsonProperty("maxres")
    private YoutubeThumbnail maxres;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Extra entries are written as top-level keys next to the five sizes, so unknown keys survive
    // a read-then-write round trip.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("default")
    public YoutubeThumbnail getDefaultThumbnail() {
        return defaultThumbnail;
    }

    @JsonProperty("high")
    public YoutubeThumbnail getHigh() {
        return high;
    }

    @JsonProperty("maxres")
    public YoutubeThumbnail getMaxres() {
        return maxres;
    }

    @JsonProperty("medium")
    public YoutubeThumbnail getMedium() {
        return medium;
    }

    @JsonProperty("standard")
    public YoutubeThumbnail getStandard() {
        return standard;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Each setter stores the thumbnail as given, so passing null clears that size.
    @JsonProperty("default")
    public void setDefaultThumbnail(YoutubeThumbnail defaultThumbnail) {
        this.defaultThumbnail = defaultThumbnail;
    }

    @JsonProperty("high")
    public void setHigh(YoutubeThumbnail high) {
        this.high = high;
    }

    @JsonProperty("maxres")
    public void setMaxres(YoutubeThumbnail maxres) {
        this.maxres = maxres;
    }

    @JsonProperty("medium")
    public void setMedium(YoutubeThumbnail medium) {
        this.medium = medium;
    }

    @JsonProperty("standard")
    public void setStandard(YoutubeThumbnail standard) {
        this.standard = standard;
    }

    // The reflective output lists all five sizes, including the null ones, plus the extra-key map.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
