/*
 * Carries one placeholder found in a paragraph's text as three strings (placeholder, display text
 * and action), filled by Jackson through the annotated fields; each stays null when its key is
 * absent, and the class itself does no substitution.
 */
package com.talbelio.itcher.models.faq;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Placeholder {
    @JsonProperty("action")
    private String action;
    @JsonProperty("placeholder")
    private String placeholder;
    @JsonProperty("text")
    private String text;

    @JsonProperty("action")
    public String getAction() {
        return action;
    }

    @JsonProperty("placeholder")
    public String getPlaceholder() {
        return placeholder;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }
}
