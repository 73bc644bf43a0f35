/*
 * Builds a sign-up payload from a Twitter SDK User and the user's friend and follower id arrays.
 * Each value is kept both in public Jackson fields for JSON and in a string map for map-based
 * requests. The constructor copies the profile fields first, then joins each id array into one
 * comma-separated string so that the map holds only strings. getMap returns a read-only view of
 * that map, which also carries a fixed device-type entry.
 */
package com.talbelio.itcher.network.queries;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.talbelio.itcher.models.user.UserDetails;
import com.twitter.sdk.android.core.models.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"username", "name", "id", "lang", "profile_image_url", "location", "time_zone",
                "friends_count", "followers_count", "screen_name", "description", "friends", "followers"})
public class TwitterPayload
{
    private HashMap<String, String> fieldMap = new HashMap<String, String>();

    @JsonProperty("username")public String username;
    @JsonProperty("name")public String userName;
    @JsonProperty("id")public long userId;
    @JsonProperty("lang")public String lang;
    @JsonProperty("profile_image_url")public String profileImageUrl;
    @JsonProperty("location")public String location;
    @JsonProperty("time_zone")public String timeZone;
    @JsonProperty("friends_count")public int friendsCount;
    @JsonProperty("followers_count")public int followersCount;
    @JsonProperty("screen_name")public String screenName;
    @JsonProperty("description")public String description;
    // Both arrays are stored by reference, so later changes to the caller's arrays show up in
    // these fields but not in the joined strings built at construction.
    @JsonProperty("friends")public Long[] friends;
    @JsonProperty("followers")public Long[] followers;

    public TwitterPayload(User user, Long[] friends, Long[] followers)
    {
        // username and name both read user.name, so they always hold the same value.
        username = user.name;
        fieldMap.put("username", username);

        userName = user.name;
        fieldMap.put("name", userName);

        userId = user.id;
        // The long id is stored as decimal text; for example, 12345 becomes "12345".
        fieldMap.put("id", String.valueOf(userId));

        lang = user.lang;
        fieldMap.put("lang", lang);

        profileImageUrl = user.profileImageUrl;
        fieldMap.put("profile_image_url", profileImageUrl);

        location = user.location;
        fieldMap.put("location", location);

        timeZone = user.timeZone;
        fieldMap.put("time_zone", timeZone);

        friendsCount = user.friendsCount;
        fieldMap.put("friends_count", String.valueOf(friendsCount));

        followersCount = user.followersCount;
        fieldMap.put("followers_count", String.valueOf(followersCount));

        screenName = user.screenName;
        fieldMap.put("screen_name", screenName);

        description = user.description;
        fieldMap.put("description", description);

        this.friends = friends;
        this.followers = followers;

        StringBuilder builder;
        // A null array leaves the "friends" key out of the map entirely, while an empty array
        // stores an empty string.
        if (this.friends != null)
        {
            builder = new StringBuilder();
            // Ids are written in order, with a comma after every id except the last; for example,
            // {7, 8, 9} gives "7,8,9".
            for (int i = 0; i < this.friends.length; ++i)
            {
                // A null element goes through String.valueOf(Object) and is written as the text
                // "null".
                String friendId = String.valueOf(this.friends[i]);
                builder.append(friendId);
                if (i < this.friends.length - 1)
                    builder.append(",");
            }

            fieldMap.put("friends", builder.toString());
        }

        // The same join runs for followers, using a fresh StringBuilder so the friend ids are not
        // carried over.
        if (this.followers != null)
        {
            builder = new StringBuilder();
            for (int i = 0; i < this.followers.length; ++i)
            {
                String followerId = String.valueOf(this.followers[i]);
                builder.append(followerId);
                if (i < this.followers.length - 1)
                    builder.append(",");
            }

            fieldMap.put("followers", builder.toString());
        }

        // The device-type entry is added last and is the same "1" used by the Google Plus payload.
        fieldMap.put(UserDetails.UserDetailKey.DEVICE_TYPE.toString(), "1");
    }

    public Map<String, String> getMap()
    {
        return Collections.unmodifiableMap(fieldMap);
    }
}
