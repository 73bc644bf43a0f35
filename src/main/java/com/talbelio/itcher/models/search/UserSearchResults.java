package com.talbelio.itcher.models.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The users matching a user search. A missing "matches" key gives an empty list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "matches" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSearchResults {

    @JsonProperty("matches") private List<UserMatch> matches = new ArrayList<>();

    @JsonProperty("matches")
    public List<UserMatch> getMatches() {
        return this.matches;
    }
}
