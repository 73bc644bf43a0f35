/*
 * Jackson model of one titled fact. Keys other than "title" and "values" are skipped on reading,
 * and null fields are left out on writing.
 */
package com.talbelio.itcher.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One fact: a title and its values, each kept as Jackson read it (text or number).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "values"
})
public class KeyValuesPair implements Serializable {

    @JsonProperty("title")
    private String title;
    // Starts as an empty list, so a reply without "values" gives an empty list, not null.
    // getValues returns this same list, so changes a caller makes show up here.
    @JsonProperty("values")
    private List<Object> values = new ArrayList<Object>();

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("values")
    public List<Object> getValues() {
        return values;
    }
}
