/*
 * Holds one category together with the products listed under it, typed by a parameter bounded by
 * ListingProduct so the same container can carry ListingProduct or a subclass such as
 * GroupRecommendedProduct. The constructor starts with an empty product list and an empty map for
 * unknown JSON keys, which the any-setter fills and the any-getter writes back out as top-level
 * keys.
 */
package com.talbelio.itcher.models.products;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.categories.ParentCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"category","products"})
public class ProductListingResults<ProductType extends ListingProduct>
                                                    implements Serializable {

    @JsonProperty("category")
    private ParentCategory category;
    // Empty until setProducts replaces it; a JSON null makes it null and, under NON_NULL, omitted
    // on output.
    @JsonProperty("products")
    private List<ProductType> products;

    @JsonIgnore
    private Map<String, Object> additionalProperties;


    public ProductListingResults() {
        this.products = new ArrayList<ProductType>();
        this.additionalProperties = new HashMap<String, Object>();
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("category")
    public ParentCategory getCategory() {
        return category;
    }

    @JsonProperty("products")
    public List<ProductType> getProducts() {
        return products;
    }

    // Receives each JSON key other than category and products, so unknown keys are kept rather
    // than dropped.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("category")
    public void setCategory(ParentCategory category) {
        this.category = category;
    }

    @JsonProperty("products")
    public void setProducts(List<ProductType> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
