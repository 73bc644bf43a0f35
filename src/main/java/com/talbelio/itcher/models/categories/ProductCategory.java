/*
 * Jackson model of a category attached to a product, adding a relevance score. Keys with no mapped
 * property go to the additionalProperties map, and null fields are omitted on output.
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
    "category_name",
    "category_id",
    "relevance"
})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductCategory extends Category {

    @JsonProperty("relevance")
    private int relevance;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }


    @JsonProperty("relevance")
    public int getRelevance() {
        return this.relevance;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Relevance arrives as text and is parsed to an int. Anything that does not parse, null
    // included, falls back to 0, so "7" gives 7 and "high" gives 0. A missing key leaves the
    // default 0 as well.
    @JsonProperty("relevance")
    public void setRelevance(String relevanceString) {
        try {
            this.relevance = Integer.parseInt(relevanceString);
        } catch (NumberFormatException ex) {
            this.relevance = 0; // default relevance is 0.
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
