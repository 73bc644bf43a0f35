/*
 * Models one TV episode: the inherited listing fields plus a sort order kept as text and a square
 * image URL parsed from text. getEpisodeNameAndNumber combines the sort order with the product
 * name for display, putting the order in front when it is a positive whole number. Unmatched JSON
 * keys are held in additionalProperties.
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
public class TVEpisodeProduct extends ListingProduct {

    @JsonProperty("product_subproduct_sort_order")
    protected String sortOrder;

    @JsonProperty("square_image_url")
    protected URL squareImageUrl;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Returns the product name prefixed with the sort order when the order parses as a positive
    // int: order "3" and name "Pilot" give "3. Pilot". The name comes back unchanged when the
    // order is null, "0", negative or not a number such as "3a", or when the name is null.
    // "episode 5" or "The Episode" still get a prefix, because the match is case-sensitive and
    // only at the start.
    public String getEpisodeNameAndNumber() {
        String episodeNumberName = this.getProductName();
        if (this.getSortOrder() != null && episodeNumberName != null && episodeNumberName.indexOf("Episode") != 0) {
            // don't prepend if episode title already starts with "Episode"

            try {
                int sortOrder = Integer.valueOf(this.getSortOrder());
                if (sortOrder > 0) {
                    episodeNumberName = String.valueOf(sortOrder) + ". " + episodeNumberName;
                }
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }

        return episodeNumberName;
    }

    @JsonProperty("product_subproduct_sort_order")
    public String getSortOrder() {
        return sortOrder;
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

    @JsonProperty("product_subproduct_sort_order")
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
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
