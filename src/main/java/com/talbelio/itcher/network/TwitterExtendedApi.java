/*
 * Declares Retrofit endpoints for the Twitter 1.1 follower and friend id lists, each returning a
 * Call whose body is parsed into TwitterIds. Each list has a short form that sends only a user id
 * and a long form that also sends screen name, cursor, stringify flag and page size.
 */
package com.talbelio.itcher.network;

import com.talbelio.itcher.network.responses.TwitterIds;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TwitterExtendedApi
{
	@GET("/1.1/followers/ids.json")
    Call<TwitterIds> getFollowerIds(
        @Query("user_id") Long userId);
    /**
     * Retrofit leaves out any query parameter whose argument is null, so callers can pass null for
     * whichever of these they do not need.
     */
    @GET("/1.1/followers/ids.json")
    Call<TwitterIds> getFollowerIds(
        @Query("user_id") Long userId,
        @Query("screen_name") String screenName,
        @Query("cursor") Long cursor,
        @Query("stringify_ids") Boolean stringifyIds,
        @Query("count") Integer count);
    
    @GET("/1.1/friends/ids.json")
    Call<TwitterIds> getFriendIds(
        @Query("user_id") Long userId);
    @GET("/1.1/friends/ids.json")
    Call<TwitterIds> getFriendIds(
        @Query("user_id") Long userId,
        @Query("screen_name") String screenName,
        @Query("cursor") Long cursor,
        @Query("stringify_ids") Boolean stringifyIds,
        @Query("count") Integer count);
}
