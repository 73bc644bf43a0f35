/*
 * Jackson model of one article whose fields are stored as read, except the link and the publish
 * date. The setters turn those from text into a URL and a Date, and when a conversion fails they
 * log it and store null. The image stays plain text and is never checked as a URL.
 */
package com.talbelio.itcher.models.productdetails;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One ScreenRant article: title, link, description and content (HTML), publish date and image
 * URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "url",
        "description",
        "publish_date",
        "image",
        "content"
})
public class ScreenRantNewsItem implements Serializable {

    public final static String TAG = "ScreenRantNewsItem";

    @JsonProperty("title")
    private String title;
    // Filled through setUrl, so it holds either a valid URL or null, never raw text.
    @JsonProperty("url")
    private URL url;
    @JsonProperty("description")
    private String description;
    @JsonProperty("publish_date")
    private Date publishDate;
    // Unlike url, the image is kept as a String exactly as read, so it may hold text that is not a
    // valid URL.
    @JsonProperty("image")
    private String image;
    @JsonProperty("content")
    private String content;

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("url")
    public URL getUrl() {
        return url;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("publish_date")
    public Date getPublishDate() {
        return publishDate;
    }

    @JsonProperty("image")
    public String getImage() {
        return image;
    }

    @JsonProperty("content")
    public String getContent() {
        return content;
    }

    // Text that is not a valid URL leaves the link null.
    @JsonProperty("url")
    public void setUrl(String url) {
        try {
            // Null input or text without a scheme makes new URL throw MalformedURLException, so
            // the link ends as null.
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            this.url = null;
            Log.d(TAG, "Cannot parse URL from " + url);
        }
    }

    // Text that does not parse leaves the date null.
    @JsonProperty("publish_date")
    public void setPublishDate(String publishDate) {
        try {
            // Needs year-month-day then hours:minutes:seconds, read in the default time zone; a
            // date alone or null input throws, and the catch of Exception turns both into null.
            this.publishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishDate);
        } catch (Exception e) {
            this.publishDate = null;
            Log.d(TAG, "Unable to parse date from " + publishDate);
        }
    }
}
