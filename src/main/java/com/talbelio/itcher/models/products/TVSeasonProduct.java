/*
 * Models a TV season as the inherited listing fields plus a square image URL, with unmatched JSON
 * keys gathered in additionalProperties and null fields omitted on output.
 */
package com.talbelio.itcher.models.products;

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
        "product_name",
        "images",
        "square_image_url",
        "product_average_rating",
        "categories",
        "root_category_id",
        "release_date",
        "product_id"
})
public class TVSeasonProduct extends ListingProduct {

    @JsonProperty("square_image_url")
    protected URL squareImageUrl;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("square_image_url")
    public URL getSquareImageUrl() {
        return squareImageUrl;
    }

    @Override
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("square_image_url")
    public void setSquareImageUrl(String url) {
        try {
            this.squareImageUrl = new URL(url);
        } catch (MalformedURLException e) {
            this.squareImageUrl = null;
        }
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
