/*
 * Adds listing details to Product: a description, rating and review counts, a record number,
 * trailers and nested e-commerce links. The constructor gives each instance an empty link map and
 * its own extra-properties map; unknown JSON keys collect there through the any-setter, and
 * getAuthor reads the author key back out of it. The count setters take text and fall back to 0
 * instead of throwing.
 */
package com.talbelio.itcher.models.products;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.ecommerce.ProductECommerceProvider;
import com.talbelio.itcher.models.media.Videos;
import com.talbelio.itcher.utils.ProductUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "product_name",
        "root_category_id",
        "product_average_rating",
        "product_num_ratings",
        "product_num_reviews",
        "product_description",
        "release_date",
        "categories",
        "images",
        "product_id",
        "record_num",
        "ecommerce_product_links"
})
public class ListingProduct extends Product implements Serializable {

    // Shadows Product's field of the same name; only this class's overridden accessors read or
    // write it.
    @JsonIgnore
    protected Map<String, Object> additionalProperties;
    @JsonProperty("product_description")
    protected String productDescription;
    @JsonProperty("product_num_ratings")
    protected int productNumRatings;
    @JsonProperty("product_num_reviews")
    protected int productNumReviews;
    @JsonProperty("record_num")
    protected int recordNum;
    @JsonProperty("trailers")
    private Videos trailers;
    // Three levels of string-keyed maps ending in lists of providers, matching the nesting of the
    // JSON object under ecommerce_product_links.
    @JsonProperty("ecommerce_product_links")
    private Map<String,
                    Map<String, Map<String, List<ProductECommerceProvider>>>> eCommerceLinks;

    public ListingProduct() {
        this.eCommerceLinks = new HashMap<String, Map<String, Map<String,
                                    List<ProductECommerceProvider>>>>();
        this.additionalProperties = new HashMap<String, Object>();
    }

    @JsonAnyGetter
    @Override
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Returns null when no author key arrived; otherwise ProductUtils.parseAuthors turns the raw
    // value, in whatever JSON shape it was read, into a String. A key present with a null value
    // still reaches parseAuthors.
    public String getAuthor() {
        if (getAdditionalProperties().containsKey("author")) {
            return ProductUtils.parseAuthors(getAdditionalProperties().get("author"));
        } else {
            return null;
        }
    }

    @JsonProperty("ecommerce_product_links")
    public Map<String, Map<String, Map<String, List<ProductECommerceProvider>>>>
                                                                    getECommerceLinks() {

        return eCommerceLinks;
    }

    @JsonProperty("product_description")
    public String getProductDescription() {
        return productDescription;
    }

    @JsonProperty("product_num_ratings")
    public int getProductNumRatings() {
        return productNumRatings;
    }

    @JsonProperty("product_num_reviews")
    public int getProductNumReviews() {
        return productNumReviews;
    }

    @JsonProperty("record_num")
    public int getRecordNum() {
        return recordNum;
    }

    @JsonProperty("trailers")
    public Videos getTrailers() {
        return trailers;
    }

    @JsonAnySetter
    @Override
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Stores the given map itself, so a JSON null replaces the constructor's empty map with null.
    @JsonProperty("ecommerce_product_links")
    public void setECommerceLinks(Map<String, Map<String, Map<String,
                                    List<ProductECommerceProvider>>>> providers) {

        this.eCommerceLinks = providers;
    }

    @JsonProperty("product_description")
    public void setProductDescription(String description) {
        this.productDescription = description;
    }

    // Integer.parseInt throws NumberFormatException for null, empty or non-integer text, so "7"
    // gives 7 and "n/a" gives 0; the review count below follows the same rule.
    @JsonProperty("product_num_ratings")
    public void setProductNumRatings(String number) {
        try {
            this.productNumRatings = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.productNumRatings = 0;
        }
    }

    @JsonProperty("product_num_reviews")
    public void setProductNumReviews(String number) {
        try {
            this.productNumReviews = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.productNumReviews = 0;
        }
    }

    // Takes an int directly, unlike the count setters, so a non-numeric value is handled by
    // Jackson's own conversion rather than being set to 0 here.
    @JsonProperty("record_num")
    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    @JsonProperty("trailers")
    public void setTrailers(Videos trailers) {
        this.trailers = trailers;
    }

    // Built by reflection over the object's fields.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
