// Stand-in for Twitter Kit's user model (not served by any registry here), with the fields the
// app reads.
package com.twitter.sdk.android.core.models;

/**
 * Holds only ten of Twitter Kit's User fields, with a constructor far shorter than the library's.
 */
public class User {
    public final String description;
    public final int followersCount;
    public final int friendsCount;
    public final long id;
    public final String lang;
    public final String location;
    public final String name;
    public final String profileImageUrl;
    public final String screenName;
    public final String timeZone;

    public User(long id, String name, String screenName, String description, String location, String lang,
                String timeZone, String profileImageUrl, int followersCount, int friendsCount) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
        this.description = description;
        this.location = location;
        this.lang = lang;
        this.timeZone = timeZone;
        this.profileImageUrl = profileImageUrl;
        this.followersCount = followersCount;
        this.friendsCount = friendsCount;
    }
}
