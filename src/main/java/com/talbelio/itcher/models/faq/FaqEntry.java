/*
 * Holds one FAQ question and its answer as read from JSON, where the "answer" key maps to a list
 * of Paragraph objects; unknown keys are ignored, and null fields are left out when the object is
 * written back.
 */
package com.talbelio.itcher.models.faq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FaqEntry {
    @JsonProperty("answer")
    private List<Paragraph> paragraphs;
    @JsonProperty("question")
    private String question;

    @JsonProperty("answer")
    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    @JsonProperty("question")
    public String getQuestion() {
        return question;
    }
}
