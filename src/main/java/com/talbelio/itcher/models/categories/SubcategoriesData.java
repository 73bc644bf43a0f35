/*
 * Jackson model of a subcategory listing: the category being browsed under the key category, and
 * the list of its subcategories. Any other key goes into an additionalProperties map that is
 * written back out on serialization, and null fields are omitted when writing.
 */
package com.talbelio.itcher.models.categories;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
    "category",
    "subcategories"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SubcategoriesData {

    // Stays null when the key is absent, and is then left out on serialization.
    @JsonProperty("category")
    private ParentCategory parentCategory;
    @JsonProperty("subcategories")
    private List<Subcategory> subcategories = new ArrayList<Subcategory>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }


    @JsonProperty("category")
    public ParentCategory getParentCategory() {
        return this.parentCategory;
    }


    @JsonProperty("subcategories")
    public List<Subcategory> getSubcategories() {
        return this.subcategories;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("category")
    public void setParentCategory(ParentCategory parentCategory) {
        this.parentCategory = parentCategory;
    }


    @JsonProperty("subcategories")
    public void setSubcategories(List<Subcategory> subcategories) {
        this.subcategories = subcategories;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
