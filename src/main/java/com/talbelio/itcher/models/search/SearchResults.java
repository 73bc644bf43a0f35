/*
 * Top-level search response: a list of ListingProduct entries under "itcher::products" and a
 * SearchMetadata object under "itcher::metadata", with the double-colon keys matched verbatim.
 * Jackson binds the metadata object through SearchMetadata's own setters, so one read fills both
 * levels. Keys other than these two go to the side map, and output writes metadata before
 * products.
 */
package com.talbelio.itcher.models.search;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.products.ListingProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "itcher::metadata", "itcher::products" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResults implements Serializable {


    // Starts as an empty list, so getProducts returns an empty list when the key is absent. An
    // explicit JSON null passes null to setProducts and replaces the list.
    @JsonProperty("itcher::products") private List<ListingProduct> products = new ArrayList<>();
    @JsonProperty("itcher::metadata") private SearchMetadata searchMetadata;

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("itcher::products")
    public List<ListingProduct> getProducts() {
        return this.products;
    }

    @JsonProperty("itcher::metadata")
    public SearchMetadata getSearchMetadata() {
        return searchMetadata;
    }


    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("itcher::products")
    public void setProducts(List<ListingProduct> products) {
        this.products = products;
    }

    @JsonProperty("itcher::metadata")
    public void setSearchMetadata(SearchMetadata searchMetadata) {
        this.searchMetadata = searchMetadata;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();
}
