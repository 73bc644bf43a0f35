/*
 * Jackson model holding only the page's HTML; other keys in the reply are skipped, and a null
 * field is left out when written.
 */
package com.talbelio.itcher.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A static page (terms, privacy policy, cookie usage); its contents are HTML.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "page_contents" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class StaticPage {

    // There is no setter, so Jackson fills the annotated field directly; it stays null when the
    // reply has no "page_contents".
    @JsonProperty("page_contents") private String pageContents;

    @JsonProperty("page_contents")
    public String getPageContents() {
        return this.pageContents;
    }
}
