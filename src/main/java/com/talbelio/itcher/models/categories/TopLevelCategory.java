/*
 * Adds the "attributes" object, read as TLCAttributes, to the id and name inherited from Category,
 * and writes it after them.
 */
package com.talbelio.itcher.models.categories;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A root category (movies, TV shows, music, books, video games) with its attributes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "category_id",
        "category_name",
        "attributes"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TopLevelCategory extends Category {

    // Null when the reply has no "attributes" key, so callers of getAttributes need a null check.
    @JsonProperty("attributes")
    private TLCAttributes attributes;

    @JsonProperty("attributes")
    public TLCAttributes getAttributes() {
        return this.attributes;
    }
}
