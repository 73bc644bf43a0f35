/*
 * Holds the videos attached to an item: a list of YouTube entries under the "youtube" key. Any
 * other keys are kept in additionalProperties and written back as top-level properties.
 */
package com.talbelio.itcher.models.media;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "youtube"
})
public class Videos implements java.io.Serializable {

    // Starts as an empty list, so a response without "youtube" gives no videos rather than null.
    // An explicit null in the JSON still goes through the setter and replaces the list.
    @JsonProperty("youtube")
    private List<YoutubeVideo> youtubeVideos = new ArrayList<YoutubeVideo>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Returns the stored list itself, so a caller that changes it changes this object.
    @JsonProperty("youtube")
    public List<YoutubeVideo> getYoutube() {
        return youtubeVideos;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("youtube")
    public void setYoutube(List<YoutubeVideo> youtubeVideos) { this.youtubeVideos = youtubeVideos; }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
