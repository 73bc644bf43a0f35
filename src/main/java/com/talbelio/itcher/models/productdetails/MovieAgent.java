package com.talbelio.itcher.models.productdetails;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One cast or crew member: who, what (role or job, may be empty), picture and biography (HTML).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "who",
        "what",
        "image",
        "bio"
})
public class MovieAgent implements Serializable {

    public final static String TAG = "MovieAgent";

    @JsonProperty("who")
    private String who;
    @JsonProperty("what")
    private String what;
    @JsonProperty("image")
    private URL image;
    @JsonProperty("bio")
    private String bio;

    /**
     * An agent built from a search's actor snippet, with no role.
     */
    public static MovieAgent getSyntheticMovieAgent(String who, String image, String bio) {
        MovieAgent agent = new MovieAgent();
        agent.who = who;
        agent.setImage(image);
        agent.bio = bio;
        return agent;
    }

    @JsonProperty("who")
    public String getWho() {
        return who;
    }

    @JsonProperty("what")
    public String getWhat() {
        return what;
    }

    @JsonProperty("image")
    public URL getImage() {
        return image;
    }

    @JsonProperty("bio")
    public String getBio() {
        return bio;
    }

    // Text that is not a valid URL, or null, leaves the image null.
    @JsonProperty("image")
    public void setImage(String image) {
        try {
            this.image = new URL(image);
        } catch (MalformedURLException e) {
            this.image = null;
            Log.d(TAG, "Cannot parse URL from " + image);
        }
    }
}
