/*
 * Jackson model of a subcategory's attributes that keeps only the "product_image" list of
 * ProductImage entries.
 */
package com.talbelio.itcher.models.categories;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.media.ProductImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes of a subcategory: the product images its button shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "product_image"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubcategoryAttributes {

    // Starts as an empty list, so a reply without "product_image" gives an empty list rather than
    // null; the getter returns this same list, not a copy.
    @JsonProperty("product_image")
    private List<ProductImage> productImage = new ArrayList<ProductImage>();

    @JsonProperty("product_image")
    public List<ProductImage> getProductImage() {
        return this.productImage;
    }
}
