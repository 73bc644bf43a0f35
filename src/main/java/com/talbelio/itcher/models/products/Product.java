/*
 * Base Jackson model for a product: name, images, average rating, categories, root category,
 * release date and ID. The average rating and release date setters take text and convert it,
 * falling back to 0.0 and null when conversion fails. Unknown JSON keys are kept in a map through
 * the any-setter and written back out as top-level keys by the any-getter; subclasses in this
 * package override both accessors to use maps of their own.
 */
package com.talbelio.itcher.models.products;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.categories.ProductCategory;
import com.talbelio.itcher.models.media.PrimaryImages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"product_name","images","product_average_rating","categories","root_category_id","release_date","product_id"})
public class Product implements java.io.Serializable {
    // One formatter shared by all instances; SimpleDateFormat is not thread-safe, so its use in
    // setReleaseDate sits inside a block synchronized on it.
    private final static SimpleDateFormat RELEASE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    @JsonProperty("product_name")
    protected String productName;
    @JsonProperty("images")
    protected PrimaryImages images;
    @JsonProperty("product_average_rating")
    protected double productAverageRating;
    // Starts as an empty list so getCategories returns non-null until a setter replaces it.
    @JsonProperty("categories")
    protected List<ProductCategory> categories = new ArrayList<>();
    @JsonProperty("root_category_id")
    protected String rootCategoryId;
    @JsonProperty("release_date")
    protected Date releaseDate;
    @JsonProperty("product_id")
    protected String productId;

    @JsonIgnore
    protected Map<String, Object> additionalProperties;

    public Product() {
        this.additionalProperties = new HashMap<>();
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("categories")
    public List<ProductCategory> getCategories() {
        return categories;
    }

    @JsonProperty("images")
    public PrimaryImages getImages() {
        return images;
    }

    @JsonProperty("product_average_rating")
    public double getProductAverageRating() {
        return productAverageRating;
    }

    @JsonProperty("product_id")
    public String getProductId() {
        return productId;
    }

    @JsonProperty("product_name")
    public String getProductName() {
        return productName;
    }

    @JsonProperty("release_date")
    public Date getReleaseDate() {
        return releaseDate;
    }

    @JsonProperty("root_category_id")
    public String getRootCategoryId() {
        return rootCategoryId;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("categories")
    public void setCategories(List<ProductCategory> categories) {
        this.categories = categories;
    }

    @JsonProperty("images")
    public void setImages(PrimaryImages images) {
        this.images = images;
    }

    // Double.parseDouble throws NullPointerException for null and NumberFormatException for bad
    // text, hence both are caught: "4.5" gives 4.5, while null or "n/a" gives 0.0.
    @JsonProperty("product_average_rating")
    public void setProductAverageRating(String average) {
        try {
            this.productAverageRating = Double.parseDouble(average);
        } catch (NumberFormatException | NullPointerException ex) {
            this.productAverageRating = 0.0;
        }
    }

    @JsonProperty("product_id")
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @JsonProperty("product_name")
    public void setProductName(String productName) {
        this.productName = productName;
    }

    // Expects eight digits, year then month then day. The formatter is lenient by default, so an
    // out-of-range month or day rolls over instead of failing; any exception from parsing is
    // caught and leaves the date null.
    @JsonProperty("release_date")
    public void setReleaseDate(String date) {
        try {
            synchronized (RELEASE_DATE_FORMAT) { this.releaseDate = RELEASE_DATE_FORMAT.parse(date); }
        } catch (Exception ex) {
            this.releaseDate = null;
        }
    }

    @JsonProperty("root_category_id")
    public void setRootCategoryId(String rootCategoryId) {
        this.rootCategoryId = rootCategoryId;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
