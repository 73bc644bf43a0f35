/*
 * Jackson model pairing a video's "id" with its snippet. Other keys are skipped, and null fields
 * are left out when it is written.
 */
package com.talbelio.itcher.models.media;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * One YouTube video: its id and its snippet (title and thumbnails).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "id",
        "snippet"
})
public class YoutubeVideo implements Serializable {

    @JsonProperty("id")
    private String id;
    // Null when the reply has no "snippet", so a call such as getSnippet().getTitle() needs a null
    // check first.
    @JsonProperty("snippet")
    private YoutubeSnippet snippet;

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("snippet")
    public YoutubeSnippet getSnippet() {
        return snippet;
    }
}
