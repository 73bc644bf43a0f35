/*
 * Builds a sign-up payload from a Google Plus Person and a separately supplied email. Each value
 * is kept twice: in public Jackson-annotated fields for JSON, and in a string map for map-based
 * requests. The constructor fills both in one pass, and getMap then exposes the map read-only. The
 * map keys mostly match the JSON names, but the about text is stored under "about" while its field
 * is named "about_me", and only the map carries the device-type entry.
 */
package com.talbelio.itcher.network.queries;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.android.gms.plus.model.people.Person;
import com.talbelio.itcher.models.user.UserDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"username", "first_name", "last_name", "google_user_id", "lang", "profile_image_url",
                    "location", "time_zone", "friends_count", "followers_count", "screen_name", "description",
                    "friends", "followers"})
public class PlusPayload
{
    // HashMap accepts null values, so any null attribute is stored as a null entry instead of
    // being left out.
    private HashMap<String, String> fieldMap = new HashMap<String, String>();

    @JsonProperty("username")public String username;
    @JsonProperty("display_name")public String displayName;
    @JsonProperty("first_name")public String firstName;
    @JsonProperty("last_name")public String lastName;
    @JsonProperty("google_user_id")public String userId;
    @JsonProperty("image")public String profileImageUrl;
    @JsonProperty("language")public String language;
    @JsonProperty("about_me")public String about;
    @JsonProperty("gender")public int gender;
    @JsonProperty("email")public String email;
    @JsonProperty("birthday")public String birthday;

    public PlusPayload(Person person, String em)
    {
        username = person.getNickname();
        fieldMap.put("username", username);

        displayName = person.getDisplayName();
        fieldMap.put("display_name", displayName);

        firstName = person.getName().getGivenName();
        fieldMap.put("first_name", firstName);

        lastName = person.getName().getFamilyName();
        fieldMap.put("last_name", lastName);

        userId = person.getId();
        // String.valueOf turns a null id into the text "null" rather than a null entry.
        fieldMap.put("google_user_id", String.valueOf(userId));

        profileImageUrl = person.getImage().getUrl();
        fieldMap.put("image", profileImageUrl);

        language = person.getLanguage();
        fieldMap.put("language", language);

        about = person.getAboutMe();
        fieldMap.put("about", about);

        gender = person.getGender();
        // gender is an int, so it is always present and is stored as decimal text; for example, 1
        // becomes "1".
        fieldMap.put("gender", String.valueOf(gender));

        email = em;
        fieldMap.put("email", em);

        birthday = person.getBirthday();
        fieldMap.put("birthday", birthday);

        // Every payload also records device type "1" under the key taken from
        // UserDetailKey.DEVICE_TYPE, and no JSON field matches this entry.
        fieldMap.put(UserDetails.UserDetailKey.DEVICE_TYPE.toString(), "1");
    }

    public Map<String, String> getMap()
    {
        // The returned view cannot be modified, but it still reflects the backing HashMap.
        return Collections.unmodifiableMap(fieldMap);
    }
}
