/*
 * Jackson model of a video's snippet that keeps its "title" and "thumbnails" object; other keys
 * are skipped. It is Serializable, so the YoutubeVideo that holds it can be serialized too.
 */
package com.talbelio.itcher.models.media;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * The title and thumbnails of a YouTube video.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "thumbnails"
})
public class YoutubeSnippet implements Serializable {

    @JsonProperty("title")
    private String title;
    // Null when the snippet has no "thumbnails" key, so code reading images from it needs a null
    // check.
    @JsonProperty("thumbnails")
    private YoutubeThumbnails thumbnails;

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("thumbnails")
    public YoutubeThumbnails getThumbnails() {
        return thumbnails;
    }
}
