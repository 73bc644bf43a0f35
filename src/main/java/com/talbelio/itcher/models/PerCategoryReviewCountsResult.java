/*
 * Collects review counts per category from a JSON object whose keys are category names and whose
 * values are counts. Jackson passes every key to setAdditionalProperty, which keeps the raw value
 * in the map and also adds a category/count pair when the value is numeric text.
 */
package com.talbelio.itcher.models;

import android.util.Log;
import android.util.Pair;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "title",
    "value"
})
public class PerCategoryReviewCountsResult {

    public static final String TAG = "PerCatReviewCountsRes";


    /**
     * Category/count pairs collected from the additional properties
     * whose values parse as numbers.
     */
    @JsonIgnore
    private List<Pair<String, Integer>> categoryCountPairs = new ArrayList<Pair<String, Integer>>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("title")
    public List<Pair<String, Integer>> getCategoryCountPairs() {
        return this.categoryCountPairs;
    }

    // Only String values that parse as an int become pairs. "Shoes":"42" gives (Shoes, 42). "4.2"
    // or a null value throws NumberFormatException, and a JSON number such as 42 fails the String
    // cast; these are caught, logged and skipped, while the raw value still stays in the map.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);

        try {
            int countNumber = Integer.parseInt((String)value);
            this.categoryCountPairs.add(new Pair<String, Integer>(name, countNumber));
        } catch (RuntimeException ex) {
            // attempted to parse invalid category-count structure!
            // Ignore this pair
            Log.d(TAG, "Cannot parse category review count pair because " + ex.getMessage());
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
