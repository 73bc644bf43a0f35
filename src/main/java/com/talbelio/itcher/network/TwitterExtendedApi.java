package com.talbelio.itcher.network;

import com.talbelio.itcher.network.responses.TwitterIds;

import d.b.f;
import d.b.s;

/**
 * Followers and friends take the same parameter set and return the same TwitterIds response.
 */
public interface TwitterExtendedApi
{
	@f(a = "/1.1/followers/ids.json")
    d.b_2<TwitterIds> getFollowerIds(
        @s(a = "user_id") Long userId);
    /**
     * Same path as the one-argument form; every parameter is a boxed type, so each can be passed
     * as null.
     */
    @f(a = "/1.1/followers/ids.json")
    d.b_2<TwitterIds> getFollowerIds(
        @s(a = "user_id") Long userId,
        @s(a = "screen_name") String screenName,
        @s(a = "cursor") Long cursor,
        @s(a = "stringify_ids") Boolean stringifyIds,
        @s(a = "count") Integer count);
    
    @f(a = "/1.1/friends/ids.json")
    d.b_2<TwitterIds> getFriendIds(
        @s(a = "user_id") Long userId);
    @f(a = "/1.1/friends/ids.json")
    d.b_2<TwitterIds> getFriendIds(
        @s(a = "user_id") Long userId,
        @s(a = "screen_name") String screenName,
        @s(a = "cursor") Long cursor,
        @s(a = "stringify_ids") Boolean stringifyIds,
        @s(a = "count") Integer count);
}
