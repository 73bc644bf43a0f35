/*
 * Describes one user who recommends a product: id, name, picture URL, a similarity score and that
 * user's rating, read and written by Jackson through the annotated accessors. The same object can
 * be passed between Android components as a Parcelable. writeToParcel writes the five fields in a
 * fixed order, and the protected Parcel constructor, reached through CREATOR, reads them back in
 * that order. Keys outside the five named ones are collected in additionalProperties, which the
 * parcel does not carry, so they are gone after a parcel round trip.
 */
package com.talbelio.itcher.models.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "user_id",
        "user_name",
        "user_profile_picture",
        "similarity",
        "rating"
})
public class RecommendedBy implements Parcelable{

    @JsonProperty("user_id")
    private String userId;
    @JsonProperty("user_name")
    private String userName;
    @JsonProperty("user_profile_picture")
    private String userProfilePicture;
    @JsonProperty("similarity")
    private int similarity;
    @JsonProperty("rating")
    private String rating;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();


    // Jackson needs this no-argument constructor to build the object before it calls the setters.
    public RecommendedBy() {
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("rating")
    public String getRating() {
        return rating;
    }

    @JsonProperty("similarity")
    public int getSimilarity() {
        return similarity;
    }

    @JsonProperty("user_id")
    public String getUserId() {
        return userId;
    }

    @JsonProperty("user_name")
    public String getUserName() {
        return userName;
    }

    @JsonProperty("user_profile_picture")
    public String getUserProfilePicture() {
        return userProfilePicture;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("rating")
    public void setRating(String rating) {
        this.rating = rating;
    }

    @JsonProperty("similarity")
    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    @JsonProperty("user_id")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("user_name")
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @JsonProperty("user_profile_picture")
    public void setUserProfilePicture(String url) {
        this.userProfilePicture = url;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.userProfilePicture);
        dest.writeInt(this.similarity);
        dest.writeString(this.rating);
    }

    // Android looks up this static CREATOR field to rebuild single instances and arrays of them
    // from a Parcel.
    public static final Parcelable.Creator<RecommendedBy> CREATOR = new Parcelable.Creator<RecommendedBy>() {
        @Override
        public RecommendedBy createFromParcel(Parcel source) {
            return new RecommendedBy(source);
        }

        @Override
        public RecommendedBy[] newArray(int size) {
            return new RecommendedBy[size];
        }
    };

    protected RecommendedBy(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.userProfilePicture = in.readString();
        this.similarity = in.readInt();
        this.rating = in.readString();
    }
}
