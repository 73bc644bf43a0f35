/*
 * Describes one product image: its URL, its pixel width and height, and a type string. The setters
 * take the JSON values as text and convert them, turning bad numbers into 0 and a bad URL into
 * null. That way one malformed image field doesn't fail the surrounding parse. Keys it does not
 * map are collected and written back out.
 */
package com.talbelio.itcher.models.media;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "image_url",
        "image_width",
        "image_height",
        "image_type"
})
public class ProductImage implements Serializable {

    @JsonProperty("image_url")
    private URL imageUrl;
    // Width and height are primitives, so they read as 0 when absent and are always written out,
    // because NON_NULL applies only to null references.
    @JsonProperty("image_width")
    private int imageWidth;
    @JsonProperty("image_height")
    private int imageHeight;
    @JsonProperty("image_type")
    private String imageType;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("image_height")
    public int getImageHeight() {
        return imageHeight;
    }

    @JsonProperty("image_type")
    public String getImageType() { return imageType; }

    @JsonProperty("image_url")
    public URL getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("image_width")
    public int getImageWidth() {
        return imageWidth;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // "480" becomes 480. Text that isn't a whole number, such as "480px" or an empty string,
    // leaves the height at 0.
    @JsonProperty("image_height")
    public void setImageHeight(String imageHeight) {
        try {
            this.imageHeight = Integer.parseInt(imageHeight);
        } catch(NumberFormatException numberFormatException) {
            this.imageHeight = 0;
        }
    }

    @JsonProperty("image_type")
    public void setImageType(String imageType) { this.imageType = imageType; }

    // Text the URL parser rejects, such as "img.png" with no protocol, leaves imageUrl null
    // instead of throwing, so getImageUrl can return null.
    @JsonProperty("image_url")
    public void setImageUrl(String imageUrl) {
        try {
            this.imageUrl = new URL(imageUrl);
        } catch (MalformedURLException e) {
            this.imageUrl =  null;
        }
    }

    // Uses the same rule as the height: "640" gives 640, and anything unparseable gives 0.
    @JsonProperty("image_width")
    public void setImageWidth(String imageWidth) {
        try {
            this.imageWidth = Integer.parseInt(imageWidth);
        } catch(NumberFormatException numberFormatException) {
            this.imageWidth = 0;
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
