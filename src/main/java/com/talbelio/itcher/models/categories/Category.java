/*
 * Jackson base model that reads and writes a category's "category_id" and "category_name".
 * Subclasses such as TopLevelCategory inherit both keys with these accessors. Null fields are left
 * out on writing.
 */
package com.talbelio.itcher.models.categories;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * The id and name every category carries. Subclasses add their own keys; unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "category_id",
        "category_name"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Category implements Serializable {

    // Protected, so subclasses can read and change the id and name directly without the accessors.
    @JsonProperty("category_id")
    protected String categoryId;
    @JsonProperty("category_name")
    protected String categoryName;

    @JsonProperty("category_id")
    public String getCategoryId() {
        return this.categoryId;
    }

    @JsonProperty("category_name")
    public String getCategoryName() {
        return this.categoryName;
    }

    // Jackson calls these setters when reading the keys, and other code can also use them to fill
    // or change a category.
    @JsonProperty("category_id")
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @JsonProperty("category_name")
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
