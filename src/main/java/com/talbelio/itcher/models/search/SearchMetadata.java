/*
 * Carries the metadata part of a search response: an ActorSnippet, and a map from root-category
 * key to an Integer count. Jackson fills both through the annotated setters and routes every other
 * key to the side map. On write it leaves out whichever of the two is null, which is their state
 * when the key was absent from the input.
 */
package com.talbelio.itcher.models.search;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "actor", "root_categories" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchMetadata implements Serializable {

    @JsonProperty("actor") private ActorSnippet actor;
    // Declared as HashMap rather than Map, so a caller of the setter must supply a HashMap. The
    // setter stores the given instance itself.
    @JsonProperty("root_categories") private HashMap<String, Integer> perCategoryCounts;

    @JsonProperty("actor")
    public ActorSnippet getActor() {
        return this.actor;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("root_categories")
    public HashMap<String, Integer> getPerCategoryCounts() {
        return this.perCategoryCounts;
    }

    @JsonProperty("actor")
    public void setActor(ActorSnippet actor) {
        this.actor = actor;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("root_categories")
    public void setPerCategoryCounts(HashMap<String, Integer> perCategoryCounts) {
        this.perCategoryCounts = perCategoryCounts;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @JsonIgnore private Map<String, Object> additionalProperties = new HashMap<>();
}
