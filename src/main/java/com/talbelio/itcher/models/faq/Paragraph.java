/*
 * One paragraph of an FAQ answer: its text plus an optional list of Placeholder entries. Jackson
 * fills the annotated private fields directly because no setters exist, so a missing
 * "placeholders" key leaves the list null rather than empty, and written JSON always puts "text"
 * before "placeholders".
 */
package com.talbelio.itcher.models.faq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"text", "placeholders"})
public class Paragraph {
    @JsonProperty("placeholders")
    private List<Placeholder> placeholders = null;
    @JsonProperty("text")
    private String text;

    @JsonProperty("placeholders")
    public List<Placeholder> getPlaceholders() {
        return placeholders;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
