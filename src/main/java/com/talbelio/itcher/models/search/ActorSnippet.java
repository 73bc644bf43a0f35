/*
 * Jackson model for one person in a search reply. With no setters, the annotated private fields
 * are filled directly on read. Keys other than the four named ones are skipped. On write, null
 * fields are left out and the rest come in the order name, image, bio, date_of_birth.
 */
package com.talbelio.itcher.models.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * The person a search matched: name, picture URL, biography (HTML) and date of birth as text.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "name", "image", "bio", "date_of_birth" })
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActorSnippet implements Serializable {

    @JsonProperty("name") private String name;
    @JsonProperty("image") private String image;
    @JsonProperty("bio") private String bio;
    // Kept as the text the reply gives; nothing here parses it.
    @JsonProperty("date_of_birth") private String dateOfBirth;

    @JsonProperty("name")
    public String getName() {
        return this.name;
    }

    @JsonProperty("image")
    public String getImage() {
        return this.image;
    }

    @JsonProperty("bio")
    public String getBio() {
        return this.bio;
    }

    @JsonProperty("date_of_birth")
    public String getDateOfBirth() {
        return this.dateOfBirth;
    }
}
