/*
 * Extends the listing product with the list of users who recommend it, each mapped by Jackson to a
 * RecommendedBy. Other unmatched keys land in additionalProperties.
 */
package com.talbelio.itcher.models.products;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RecommendedProduct extends ListingProduct {

    @JsonProperty("recommended_by")
    protected List<RecommendedBy> recommendedBy = new ArrayList<RecommendedBy>();

    @JsonIgnore
    protected Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @Override
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("recommended_by")
    public List<RecommendedBy> getRecommendedBy() {
        return recommendedBy;
    }

    @Override
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("recommended_by")
    public void setRecommendedBy(List<RecommendedBy> recommendedBy) {
        this.recommendedBy = recommendedBy;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
