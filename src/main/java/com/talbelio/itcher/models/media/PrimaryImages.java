/*
 * Groups a product's main images in three shapes (landscape, portrait and square), each one a
 * ProductImage read from its own JSON key. Any other keys are kept in additionalProperties and
 * written back as top-level properties. NON_NULL leaves out any shape that is null.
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
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The order names only landscape and square, so the portrait image is written after those two.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"primary_landscape_image", "primary_square_image"})
public class PrimaryImages implements Serializable {

    @JsonProperty("primary_landscape_image")
    private ProductImage primaryLandscapeImage;
    // Each of the three images is null when the response left out that key, so check the getter's
    // result before reading its URL or size.
    @JsonProperty("primary_portrait_image")
    private ProductImage primaryPortraitImage;
    @JsonProperty("primary_square_image")
    private ProductImage primarySquareImage;
    // Keeps the keys not mapped above. ignoreUnknown does not drop them, because Jackson hands
    // unknown keys to the any-setter first.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("primary_landscape_image")
    public ProductImage getPrimaryLandscapeImage() {
        return primaryLandscapeImage;
    }

    @JsonProperty("primary_portrait_image")
    public ProductImage getPrimaryPortraitImage() {
        return primaryPortraitImage;
    }

    @JsonProperty("primary_square_image")
    public ProductImage getPrimarySquareImage() {
        return primarySquareImage;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("primary_landscape_image")
    public void setPrimaryLandscapeImage(ProductImage primaryLandscapeImage) {
        this.primaryLandscapeImage = primaryLandscapeImage;
    }

    @JsonProperty("primary_portrait_image")
    public void setPrimaryPortraitImage(ProductImage primaryPortraitImage) { this.primaryPortraitImage = primaryPortraitImage; }

    @JsonProperty("primary_square_image")
    public void setPrimarySquareImage(ProductImage primarySquareImage) {
        this.primarySquareImage = primarySquareImage;
    }

    // Reflection lists every field, including the nested images and the extra keys.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
