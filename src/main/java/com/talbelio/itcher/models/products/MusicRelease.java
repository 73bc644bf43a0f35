/*
 * Maps one music release record onto RelatedItem, adding index and update times, a link, sort and
 * lookup names, a subproduct type, a rank and several counts. Setters that take text convert it
 * and swallow conversion failures: integer fields fall back to 0, while the two dates and the link
 * fall back to null and are then left out on output under NON_NULL. Several accessors override
 * inherited ones and keep their values in this class's private fields. Unknown keys go to a
 * private map created in the constructor and exposed through the any-getter.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "product_id",
        "product_name",
        "product_sort_name",
        "product_description",
        "product_link",
        "product_average_rating",
        "product_num_ratings",
        "product_num_reviews",
        "num_related_items",
        "release_date",
        "rank",
        "is_subproduct",
        "last_indexed",
        "last_updated",
        "product_root_category_id",
        "product_name_soundex_lookup",
        "product_subproduct_type_name",
        "root_category_id",
        "images",
        "square_image_url",
        "categories"
})
public class MusicRelease extends RelatedItem {

    // Both dates are read from whole seconds since the epoch, not from the formatted strings
    // Product and FeedProduct parse.
    @JsonProperty("last_indexed")
    private Date lastIndexed;
    @JsonProperty("last_updated")
    private Date lastUpdated;
    @JsonProperty("num_related_items")
    private int numRelatedItems;
    @JsonProperty("product_description")
    private String productDescription;
    // Null when the JSON text could not be turned into a URL.
    @JsonProperty("product_link")
    private URL productLink;
    @JsonProperty("product_name_soundex_lookup")
    private String productNameSoundexLookup;
    @JsonProperty("product_num_ratings")
    private int productNumRatings;
    @JsonProperty("product_num_reviews")
    private int productNumReviews;
    @JsonProperty("product_root_category_id")
    private String productRootCategoryId;
    @JsonProperty("product_sort_name")
    private String productSortName;
    @JsonProperty("product_subproduct_type_name")
    private String productSubproductTypeName;
    @JsonProperty("rank")
    private int rank;

    @JsonIgnore
    private Map<String, Object> additionalProperties;

    public MusicRelease() {
        this.additionalProperties = new HashMap<String, Object>();
    }

    @JsonAnyGetter
    @Override
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("last_indexed")
    public Date getLastIndexed() {
        return lastIndexed;
    }

    @JsonProperty("last_updated")
    public Date getLastUpdated() {
        return lastUpdated;
    }

    @JsonProperty("num_related_items")
    public int getNumRelatedItems() {
        return numRelatedItems;
    }

    @Override
    @JsonProperty("product_description")
    public String getProductDescription() {
        return productDescription;
    }

    @JsonProperty("product_link")
    public URL getProductLink() {
        return productLink;
    }

    @JsonProperty("product_name_soundex_lookup")
    public String getProductNameSoundexLookup() {
        return productNameSoundexLookup;
    }

    // Like the other overrides here, the value lives in this class's own private field.
    @Override
    @JsonProperty("product_num_ratings")
    public int getProductNumRatings() {
        return productNumRatings;
    }

    @Override
    @JsonProperty("product_num_reviews")
    public int getProductNumReviews() {
        return productNumReviews;
    }

    @JsonProperty("product_root_category_id")
    public String getProductRootCategoryId() {
        return productRootCategoryId;
    }

    @JsonProperty("product_sort_name")
    public String getProductSortName() {
        return productSortName;
    }

    @JsonProperty("product_subproduct_type_name")
    public String getProductSubproductTypeName() {
        return productSubproductTypeName;
    }

    @JsonProperty("rank")
    public int getRank() {
        return rank;
    }

    @JsonAnySetter
    @Override
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Integer.parseInt limits input to the int range, so text past 2147483647 as well as null or
    // empty text ends as null. Multiplying by the long 1000L keeps the product from overflowing
    // int: "86400" becomes 86400000 ms, one day after the epoch.
    @JsonProperty("last_indexed")
    public void setLastIndexed(String timestamp) {
        try {
            long lastUpdatedTimestamp = Integer.parseInt(timestamp) * 1000L; //JSON
                                              // timestamp is seconds instead of milliseconds
            this.lastIndexed = new Date(lastUpdatedTimestamp);
        } catch (NumberFormatException ex) {
            this.lastIndexed = null;
        }
    }

    // Same conversion as setLastIndexed; non-integer text, even a decimal such as "1.5", sets the
    // field to null.
    @JsonProperty("last_updated")
    public void setLastUpdated(String timestamp) {
        try {
            long lastUpdatedTimestamp = Integer.parseInt(timestamp) * 1000L; //JSON timestamp is
                                                                       // seconds instead of milliseconds
            this.lastUpdated = new Date(lastUpdatedTimestamp);
        } catch (NumberFormatException ex) {
            this.lastUpdated = null;
        }
    }

    // "3" gives 3; anything Integer.parseInt rejects gives 0.
    @JsonProperty("num_related_items")
    public void setNumRelatedItems(String number) {
        try {
            this.numRelatedItems = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.numRelatedItems = 0;
        }
    }

    @Override
    @JsonProperty("product_description")
    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    // java.net.URL throws MalformedURLException for text with no known protocol, such as a bare
    // host name, which leaves the link null rather than failing the whole object.
    @JsonProperty("product_link")
    public void setProductLink(String url) {
        try {
            this.productLink = new URL(url);
        } catch (MalformedURLException ex) {
            this.productLink = null;
        }
    }

    @JsonProperty("product_name_soundex_lookup")
    public void setProductNameSoundexLookup(String productNameSoundexLookup) {
        this.productNameSoundexLookup = productNameSoundexLookup;
    }

    // Same parse-or-zero rule as the parent setter, but writes this class's private field, as does
    // the review count setter below.
    @Override
    @JsonProperty("product_num_ratings")
    public void setProductNumRatings(String number) {
        try {
            this.productNumRatings = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.productNumRatings = 0;
        }
    }

    @Override
    @JsonProperty("product_num_reviews")
    public void setProductNumReviews(String number) {
        try {
            this.productNumReviews = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.productNumReviews = 0;
        }
    }

    @JsonProperty("product_root_category_id")
    public void setProductRootCategoryId(String productRootCategoryId) {
        this.productRootCategoryId = productRootCategoryId;
    }

    @JsonProperty("product_sort_name")
    public void setProductSortName(String productSortName) {
        this.productSortName = productSortName;
    }

    @JsonProperty("product_subproduct_type_name")
    public void setProductSubproductTypeName(String productSubproductTypeName) {
        this.productSubproductTypeName = productSubproductTypeName;
    }

    // A missing or non-integer rank becomes 0, which cannot be told apart from a real rank of 0.
    @JsonProperty("rank")
    public void setRank(String number) {
        try {
            this.rank = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            this.rank = 0;
        }
    }

    // Built by reflection over the object's fields.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
