/*
 * Holds one YouTube thumbnail: its URL and its pixel width and height. The URL setter parses text
 * into a URL and stores null when parsing fails, while Jackson sets width and height directly as
 * ints. Keys beyond these three are kept and written back out.
 */
package com.talbelio.itcher.models.media;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "url",
        "width",
        "height"
})
public class YoutubeThumbnail implements java.io.Serializable {

    @JsonProperty("url")
    private URL url;
    // Width and height are primitive ints, so a missing value reads as 0 and is always written
    // out; NON_NULL only drops null references.
    @JsonProperty("width")
    private int width;
    @JsonProperty("height")
    private int height;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("height")
    public int getHeight() {
        return height;
    }

    @JsonProperty("url")
    public URL getUrl() {
        return url;
    }

    @JsonProperty("width")
    public int getWidth() { return width; }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("height")
    public void setHeight(int height) {
        this.height = height;
    }

    // Text with no recognizable protocol, such as "thumb.jpg", makes the URL constructor throw.
    // The catch stores null instead, so the thumbnail still loads and getUrl returns null.
    @JsonProperty("url")
    public void setUrl(String url) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            this.url =  null;
        }
    }

    @JsonProperty("width")
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
