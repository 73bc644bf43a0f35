/*
 * Adds the details of one product at one provider, such as its link, name, image, price and
 * currency, all kept as plain strings. Equality first applies the base name and logo URL check and
 * then requires all five product fields to match. This class keeps its own extras map and
 * overrides the public map accessors, so those accessors read and write this map instead of the
 * base class's one.
 */
package com.talbelio.itcher.models.ecommerce;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductECommerceProvider extends ECommerceProvider {

    /**
     * Price and currency are stored as the raw JSON strings. Nothing here parses or checks them.
     */
    @JsonProperty("ecommerce_product_currency_code")
    private String productCurrencyCode;

    @JsonProperty("ecommerce_product_image_url")
    private String productImageURL;

    @JsonProperty("ecommerce_product_link")
    private String productLink;

    @JsonProperty("ecommerce_product_name")
    private String productName;

    @JsonProperty("ecommerce_product_price")
    private String productPrice;

    /**
     * Separate from the base class's private map of the same name. Only this one is reached
     * through the overridden getter and setter below.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Compares the base fields first, then the five product fields, each null-safe. Two Amazon
     * entries at the same logo URL that differ only in price, say "9.99" and "7.99", are not
     * equal. An object that is not a ProductECommerceProvider is never equal to this one.
     */
    @Override
    public boolean equals(Object with) {
        boolean equals = super.equals(with);
        if (equals) {
            equals = false;
            if (with instanceof ProductECommerceProvider) {
                ProductECommerceProvider product = (ProductECommerceProvider) with;
                // hashCode is inherited and uses only name and logo URL. Products that are equal
                // here therefore still share a hash.
                equals = Objects.equals(product.productLink, this.productLink) && Objects.equals(product.productName, this.productName) && Objects.equals(product.productImageURL, this.productImageURL) && Objects.equals(product.productPrice, this.productPrice) && Objects.equals(product.productCurrencyCode, this.productCurrencyCode);
            }
        }

        return equals;
    }

    /**
     * Overriding makes the JSON extras written for a product come from this class's map.
     */
    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("ecommerce_product_currency_code")
    public String getProductCurrencyCode() {
        return productCurrencyCode;
    }

    @JsonProperty("ecommerce_product_image_url")
    public String getProductImageURL() {
        return productImageURL;
    }

    @JsonProperty("ecommerce_product_link")
    public String getProductLink() {
        return productLink;
    }

    @JsonProperty("ecommerce_product_name")
    public String getProductName() {
        return productName;
    }

    @JsonProperty("ecommerce_product_price")
    public String getProductPrice() {
        return productPrice;
    }

    /**
     * Replaces this class's map, not the base class's map.
     */
    @Override
    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    /**
     * Private any-setter that puts one extra key into this class's map. A repeated key overwrites
     * the earlier value.
     */
    @JsonAnySetter
    private void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("ecommerce_product_currency_code")
    public void setProductCurrencyCode(String productCurrencyCode) {
        this.productCurrencyCode = productCurrencyCode;
    }

    @JsonProperty("ecommerce_product_image_url")
    public void setProductImageURL(String productImageURL) {
        this.productImageURL = productImageURL;
    }

    @JsonProperty("ecommerce_product_link")
    public void setProductLink(String productLink) {
        this.productLink = productLink;
    }

    @JsonProperty("ecommerce_product_name")
    public void setProductName(String productName) {
        this.productName = productName;
    }

    @JsonProperty("ecommerce_product_price")
    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

}
