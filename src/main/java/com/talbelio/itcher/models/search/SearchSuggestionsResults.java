package com.talbelio.itcher.models.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Product names suggested for a search prefix. A missing "suggestions" key gives an empty list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "suggestions" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchSuggestionsResults {

    @JsonProperty("suggestions") private List<String> suggestions = new ArrayList<>();

    @JsonProperty("suggestions")
    public List<String> getSuggestions() {
        return this.suggestions;
    }
}
