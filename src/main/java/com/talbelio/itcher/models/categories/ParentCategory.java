/*
 * Jackson model of a parent category: its level and its chain of ancestor categories. Keys with no
 * mapped property are stored by setAdditionalProperty and written back out through
 * getAdditionalProperties, and null fields are left out when serializing.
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
    "category_id",
    "category_name",
    "category_level",
    "parent_category_tree"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ParentCategory extends Category {

    @JsonProperty("category_level")
    private int categoryLevel;
    private String categoryName;
    @JsonProperty("parent_category_tree")
    private List<Category> parentCategoryTree = new ArrayList<Category>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }


    @JsonProperty("category_level")
    public int getCategoryLevel() {
        return this.categoryLevel;
    }


    @JsonProperty("parent_category_tree")
    public List<Category> getParentCategoryTree() {
        return this.parentCategoryTree;
    }


    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }


    // A missing category_level never calls this setter and leaves the int at 0.
    @JsonProperty("category_level")
    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }


    @JsonProperty("parent_category_tree")
    public void setParentCategoryTree(List<Category> parentCategoryTree) {
        this.parentCategoryTree = parentCategoryTree;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
