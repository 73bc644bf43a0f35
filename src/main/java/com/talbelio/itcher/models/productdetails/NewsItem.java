/*
 * Jackson model of a news article whose date and link arrive as text. The annotated setters turn
 * that text into a Date and a URL. A value that fails to parse is logged and stored as null, so
 * the rest of the reply still reads. Name and summary are stored as read.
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
 * One news article about a product: headline and summary (HTML), the date it was found and its
 * link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "date_found",
        "summary",
        "url"
})
public class NewsItem implements Serializable {

    public final static String TAG = "NewsItem";

    @JsonProperty("name")
    private String name;
    // The field is a Date, but Jackson fills it through the String setter below rather than
    // parsing it itself.
    @JsonProperty("date_found")
    private Date dateFound;
    @JsonProperty("summary")
    private String summary;
    @JsonProperty("url")
    private URL url;

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("date_found")
    public Date getDateFound() {
        return dateFound;
    }

    @JsonProperty("summary")
    public String getSummary() {
        return summary;
    }

    @JsonProperty("url")
    public URL getUrl() {
        return url;
    }

    // Text that does not parse leaves the date null.
    @JsonProperty("date_found")
    public void setDateFound(String dateFound) {
        try {
            // The text must be year-month-day followed by hours:minutes:seconds; a date alone
            // fails. Parsing uses the device's default time zone. Null input throws inside parse,
            // and that is caught too, so it also gives null.
            this.dateFound = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateFound);
        } catch (Exception e) {
            this.dateFound = null;
            Log.d(TAG, "Unable to parse date from " + dateFound);
        }
    }

    // Text that is not a valid URL leaves the link null.
    @JsonProperty("url")
    public void setUrl(String url) {
        try {
            // new URL reports null input or text without a scheme as MalformedURLException, so a
            // missing or relative link also ends as null.
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            this.url = null;
            Log.d(TAG, "Cannot parse URL from " + url);
        }
    }
}
