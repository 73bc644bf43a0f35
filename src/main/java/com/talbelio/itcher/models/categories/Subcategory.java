/*
 * Jackson model of one subcategory in a listing: its product and subcategory counts and its
 * attributes. The id and name getters and setters are overridden to bind the inherited categoryId
 * and categoryName fields to category_id and category_name. Keys with no mapped property are
 * collected in additionalProperties and written back out, and null fields are omitted.
 */
package com.talbelio.itcher.models.categories;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    "category_id",
    "category_name",
    "count_products",
    "attributes",
    "count_subcategories"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Subcategory extends Category {

    // Both counts stay at 0 when their key is missing.
    @JsonProperty("count_products")
    private int countProducts;
    @JsonProperty("attributes")
    private SubcategoryAttributes attributes;
    @JsonProperty("count_subcategories")
    private int countSubcategories;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }


    @JsonProperty("attributes")
    public SubcategoryAttributes getAttributes() {
        return this.attributes;
    }

    // Annotated here so that for this type the id is read from and written to category_id.
    @Override
    @JsonProperty("category_id")
    public String getCategoryId() {
        return this.categoryId;
    }

    @Override
    @JsonProperty("category_name")
    public String getCategoryName() {
        return this.categoryName;
    }


    @JsonProperty("count_products")
    public int getCountProducts() {
        return this.countProducts;
    }


    @JsonProperty("count_subcategories")
    public int getCountSubcategories() {
        return this.countSubcategories;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("attributes")
    public void setAttributes(SubcategoryAttributes attributes) {
        this.attributes = attributes;
    }

    @Override
    @JsonProperty("category_id")
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    @JsonProperty("category_name")
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    // count_products arrives as text and is parsed. Non-numeric text or null gives 0, so "15"
    // gives 15 and "n/a" gives 0. count_subcategories, by contrast, is bound straight to an int,
    // so its setter has no such fallback.
    @JsonProperty("count_products")
    public void setCountProducts(String countProductsString) {
        try {
            this.countProducts = Integer.parseInt(countProductsString);
        } catch (NumberFormatException ex) {
            this.countProducts = 0; // default count is 0.
        }
    }


    @JsonProperty("count_subcategories")
    public void setCountSubcategories(int countSubcategories) {
        this.countSubcategories = countSubcategories;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
