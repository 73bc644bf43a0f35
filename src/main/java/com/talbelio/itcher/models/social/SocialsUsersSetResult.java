/*
 * Holds the follower and following user sets that Jackson builds from a JSON response in which
 * each list arrives as one comma-separated string. The JSON setters split that string into a
 * HashSet, the getters return the sets, and any other JSON field is collected into
 * additionalProperties by the any-setter and written back out by the any-getter. Unknown fields
 * are kept rather than dropped, and null fields are left out when writing.
 */
package com.talbelio.itcher.models.social;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Parsed follower / following sets from API method
 */

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocialsUsersSetResult {

    /**
     * Null until the matching setter runs, and Jackson calls that setter only when the key is
     * present in the response.
     */
    @JsonProperty("user_followers_csv")
    private Set<String> followersSet;

    @JsonProperty("user_following_csv")
    private Set<String> followingSet;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * On serialization the set is written under the same key as a JSON array, not as a
     * comma-separated string.
     */
    @JsonProperty("user_followers_csv")
    public Set getUserFollowersSet() {
        return followersSet;
    }

    @JsonProperty("user_following_csv")
    public Set getUserFollowingSet() {
        return followingSet;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("user_followers_csv")
    public void setUserFollowersSet(String followersCSV) {
        // Empty pieces are skipped, so "a,,b" yields {a, b} and an empty string yields an empty
        // set. Repeated names collapse into one entry.
        String[] followers = followersCSV.split(",");
        followersSet = new HashSet<String>();
        for (String s : followers) {
            if (s.length() > 0) {
                followersSet.add(s);
            }
        }
    }

    @JsonProperty("user_following_csv")
    public void setUserFollowingSet(String followingCSV) {
        String[] following = followingCSV.split(",");
        followingSet = new HashSet<String>();
        for (String s : following) {
            if (s.length() > 0) {
                followingSet.add(s);
            }
        }
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
