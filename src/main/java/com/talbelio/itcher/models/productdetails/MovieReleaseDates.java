/*
 * Holds a movie's theater and DVD release dates as Jackson reads them from JSON. The two setters
 * take "yyyy-MM-dd" text and turn it into Date values through one shared formatter. Keys that have
 * no field go through the any-setter into additionalProperties. Null or unparseable input leaves a
 * date null, and NON_NULL inclusion then drops it from serialized output.
 */
package com.talbelio.itcher.models.productdetails;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "theater",
    "dvd"
})
public class MovieReleaseDates {

    // One formatter is shared by every instance, and because SimpleDateFormat keeps mutable parse
    // state, each use below locks on it. It is lenient by default, so "2020-13-05" rolls over to 5
    // January 2021 instead of failing.
    private static final SimpleDateFormat RELEASE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @JsonProperty("dvd")
    private Date dvd;

    @JsonProperty("theater")
    private Date theater;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("dvd")
    public Date getDvd() {
        return dvd;
    }

    @JsonProperty("theater")
    public Date getTheater() {
        return theater;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("dvd")
    public void setDvd(String dvd) {
        // Any exception sets the date to null instead of failing the whole deserialization, for
        // example a ParseException for "TBA" or a NullPointerException for null input.
        try {
            synchronized (RELEASE_DATE_FORMAT) {
                this.dvd = RELEASE_DATE_FORMAT.parse(dvd);
            }
        } catch (Exception e) {
            this.dvd = null;
        }
    }

    @JsonProperty("theater")
    public void setTheater(String theater) {
        // Parses the same way as setDvd, under the same lock and with the same null fallback.
        try {
            synchronized (RELEASE_DATE_FORMAT) {
                this.theater = RELEASE_DATE_FORMAT.parse(theater);
            }
        } catch (Exception e) {
            this.theater = null;
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
