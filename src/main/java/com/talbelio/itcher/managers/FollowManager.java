/*
 * Keeps the signed-in user's sets of following and follower ids and wraps the follow-related
 * back-end calls. getInstance creates the single instance lazily; its constructor waits for the
 * user's own id, then requests both sets at once. Ready listeners are answered only after both
 * requests have returned. Follow and unfollow update the local following set on success, pass the
 * new counts to the caller, then tell every ConnectionListener which two users' counts changed.
 * reset clears all state, so the next getInstance starts a fresh load.
 */
package com.talbelio.itcher.managers;

import android.util.Log;
import android.util.Pair;

import com.talbelio.itcher.models.feeds.ExtendedFeedProduct;
import com.talbelio.itcher.models.products.FeedProduct;
import com.talbelio.itcher.models.social.ExtendedSocialUser;
import com.talbelio.itcher.models.social.FollowUserOpResult;
import com.talbelio.itcher.models.social.SocialFeedResult;
import com.talbelio.itcher.models.social.SocialUser;
import com.talbelio.itcher.models.social.SocialUsersListResult;
import com.talbelio.itcher.models.social.SocialsUsersSetResult;
import com.talbelio.itcher.network.ApiClients;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang3.tuple.Triple;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Singleton follow manager that allows follow operations to be performed easily.
 */

public class FollowManager {

    /**
     * The int given to each constant is not stored; only the constants themselves are passed to
     * listeners.
     */
    public enum Connection {
        FOLLOWING(0),
        FOLLOWED(1),
        UNFOLLOWING(2),
        UNFOLLOWED(3);

        Connection(int value) {}
    }

    public interface ConnectionListener {
        void onConnectionsChanged(List<Triple<String, Connection, Integer>> counterIds); // Each entry: user id, connection change, updated count
        /**
         * Receives the other user's id when a follow or unfollow request fails.
         */
        void onUserOperationFailed(String userId);
    }

    public interface ReadyListener {
        /**
         * The flag is true only when both sets loaded and neither request failed.
         */
        void onReady(boolean success);
    }

    /**
     * Static, so it outlives any single instance; clearState empties it when reset runs.
     */
    private static Vector<ReadyListener> readyListeners = new Vector<>();
    private static FollowManager instance;

    /**
     * Replaced by the server's set when fetchFollowing succeeds, then edited by follow and
     * unfollow results.
     */
    private Set<String> followingIds = new HashSet<>();
    private Set<String> followerIds = new HashSet<>();
    private Vector<ConnectionListener> connectionListeners = new Vector<>();

    /**
     * Set while the matching request is in flight; isFetchComplete needs both flags to be clear.
     */
    private boolean loadingFollowing;
    private boolean loadingFollowers;
    private boolean loadFailed;
    private boolean ready;

    /**
     * Clears the old instance's sets, flags and both listener lists before dropping it; the next
     * getInstance builds a new instance and loads again.
     */
    public static void reset() {
        if (instance == null) return;
        instance.clearState();
        instance = null;
    }

    private FollowManager() {
        // Loading starts only once the own user id is known, so until then the instance holds
        // empty sets and isFollowing returns false.
        UserManager.awaitOwnUserId(new UserManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String userId) {
                fetchAll();
            }

            @Override
            public void onFailure() {
                Log.d("SocialManager", "UserManagerCallback.onError -> cannot initialize user following/followers list");
                ready = false;
            }
        });
    }

    private void fetchFollowers() {
        // Set before the request so that isFetchComplete stays false until this reply arrives.
        loadingFollowers = true;
        final String ownUserId = UserManager.getInstance().getOwnUserId();
        if (ownUserId != null) {
            ApiClients.getMainApi().getUserFollowersSet(ownUserId, new Callback<SocialsUsersSetResult>() {
                @Override
                public void success(SocialsUsersSetResult socialsUsersSetResult, Response response) {
                    loadingFollowers = false;
                    followerIds = socialsUsersSetResult.getUserFollowersSet();
                    // Example: if followers arrive first, loadingFollowing is still true, so
                    // nothing is dispatched; the later following reply completes the pair and
                    // dispatches.
                    notifyReadyListeners();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("SocialManager", "Failed to retrieve followers set for user " + ownUserId + "-> cannot initialize user followers map");
                    ready = false;
                    loadingFollowers = false;
                    // No dispatch happens here; the recorded failure makes ready false when the
                    // other request's success later runs notifyReadyListeners.
                    loadFailed = true;
                }
            });
        }
    }

    private void fetchFollowing() {
        loadingFollowing = true;
        final String ownUserId = UserManager.getInstance().getOwnUserId();
        if (ownUserId != null) {
            ApiClients.getMainApi().getUserFollowingSet(ownUserId, new Callback<SocialsUsersSetResult>() {
                @Override
                public void success(SocialsUsersSetResult socialsUsersSetResult, Response response) {
                    loadingFollowing = false;
                    followingIds = socialsUsersSetResult.getUserFollowingSet();
                    notifyReadyListeners();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("SocialManager", "Failed to retrieve following set for user " + ownUserId + "-> cannot initialize user following map");
                    ready = false;
                    loadingFollowing = false;
                    loadFailed = true;
                }
            });
        }
    }

    private void fetchAll() {
        fetchFollowing();
        fetchFollowers();
    }

    public static FollowManager getInstance() {
        if (instance == null) {
            instance = new FollowManager();
        }

        return instance;
    }

    private boolean isFetchComplete() {
        return !loadingFollowing && !loadingFollowers;
    }

    private void clearState() {
        followingIds.clear();
        followerIds.clear();

        loadingFollowers = false;
        loadingFollowing = false;
        loadFailed = false;

        ready = false;

        readyListeners.clear();
        connectionListeners.clear();
    }

    private void notifyReadyListeners() {
        // Recomputed on every reply; listeners run only once both requests are done, and the list
        // is then cleared so each listener is called once.
        ready = isFetchComplete() && !loadFailed;
        if (isFetchComplete() && readyListeners.size() > 0) {
            for(int i=0; i < readyListeners.size(); i++) {
                readyListeners.get(i).onReady(ready);
            }
            readyListeners.clear();
        }
    }

    public int getFollowingCount() {
        return followingIds.size();
    }

    public int getFollowerCount() {
        return followerIds.size();
    }

    public interface FollowCallback<T> {
        void onSuccess(T result);
        void onFailure();
    }

    public boolean isFollowing(String userId) {
        // Returns false for a null id and while the set is still empty, for example before loading
        // finishes.
        if (!followingIds.isEmpty() && userId != null) {
            return followingIds.contains(userId);
        }

        return false;
    }

    public void getFollowers(String userId, int first, int count, FollowCallback<List<ExtendedSocialUser>> callback) {
        ApiClients.getMainApi().getUserFollowers(userId, first, count, followCallback(callback));
    }

    public void getFollowing(String userId, int first, int count, final FollowCallback<List<ExtendedSocialUser>> callback) {
        ApiClients.getMainApi().getUserFollowing(userId, first, count, new Callback<SocialUsersListResult>() {
            @Override
            public void success(SocialUsersListResult socialUsersListResult, Response response) {
                callback.onSuccess(socialUsersListResult.getUserFollowing());
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Reads getUserFollowers from the reply, so it suits only the followers request; getFollowing
     * reads getUserFollowing itself.
     */
    private Callback<SocialUsersListResult> followCallback(final FollowCallback<List<ExtendedSocialUser>> callback) {
        return new Callback<SocialUsersListResult>() {
            @Override
            public void success(SocialUsersListResult socialUsersListResult, Response response) {
                callback.onSuccess(socialUsersListResult.getUserFollowers());
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        };
    }

    private void notifyFailed(String userId) {
        if (userId != null && !connectionListeners.isEmpty()) {
            for(ConnectionListener listener : connectionListeners) {
                listener.onUserOperationFailed(userId);
            }
        }
    }

    private void notifyConnectionsChanged(List<Triple<String, Connection, Integer>> counterIds) {
        if (counterIds != null && !connectionListeners.isEmpty()) {
            for(ConnectionListener listener : connectionListeners) {
                listener.onConnectionsChanged(counterIds);
            }
        }
    }

    /**
     * Tracking is best effort: an IllegalStateException from TrackingManager is logged, and the
     * follow request is still sent.
     */
    public void followUser(final String userId, final FollowCallback<Pair<Integer, Integer>> callback) {
        try {
            TrackingManager.getInstance().logEvent("SecondaryUI", "Follow user", userId);
        } catch (IllegalStateException exc) {
            Log.d("SocialManager", "TrackingManager not initialized, skip tracking");
        }

        UserManager userManager = UserManager.getInstance();
        String ownUserId = userManager.getOwnUserId();
        ApiClients.getMainApi().postFollowUser(ownUserId, userId, followUserCallback(userId, callback));
    }

    private Callback<FollowUserOpResult> followUserCallback(final String userId, final FollowCallback<Pair<Integer, Integer>> callback) {
        return new Callback<FollowUserOpResult>() {
            @Override
            public void success(FollowUserOpResult result, Response response) {
                // The local set changes before the caller and the listeners run, so isFollowing
                // already shows the change inside their callbacks.
                followingIds.add(userId);
                // The pair holds the own following count first and the target's follower count
                // second, as returned by the server.
                callback.onSuccess(new Pair<>(result.getThisFollowingCount(), result.getThatFollowersCount()));

                List<Triple<String, Connection, Integer>> counterIds = new ArrayList<>();
                // Example: after following user B, listeners receive (own id, FOLLOWING, own new
                // following count) and (B, FOLLOWED, B's new follower count).
                counterIds.add(Triple.of(UserManager.getInstance().getOwnUserId(), Connection.FOLLOWING, result.getThisFollowingCount()));
                counterIds.add(Triple.of(userId, Connection.FOLLOWED, result.getThatFollowersCount()));
                notifyConnectionsChanged(counterIds);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("SocialManager", "Failed to follow user " + userId);
                notifyFailed(userId);
                callback.onFailure();
            }
        };
    }

    public void unfollowUser(final String userId, final FollowCallback<Pair<Integer, Integer>> callback) {
        try {
            TrackingManager.getInstance().logEvent("SecondaryUI", "Unfollow user", userId);
        } catch (IllegalStateException exc) {
            Log.d("SocialManager", "TrackingManager not initialized, skip tracking");
        }

        UserManager userManager = UserManager.getInstance();
        String ownUserId = userManager.getOwnUserId();
        ApiClients.getMainApi().postUnfollowUser(ownUserId, userId, unfollowUserCallback(userId, callback));
    }

    private Callback<FollowUserOpResult> unfollowUserCallback(final String userId, final FollowCallback<Pair<Integer, Integer>> callback) {
        return new Callback<FollowUserOpResult>() {
            @Override
            public void success(FollowUserOpResult result, Response response) {
                // Mirrors the follow path: the id is removed first, and listeners then get
                // UNFOLLOWING for the own id and UNFOLLOWED for the target.
                followingIds.remove(userId);
                callback.onSuccess(new Pair<>(result.getThisFollowingCount(), result.getThatFollowersCount()));

                List<Triple<String, Connection, Integer>> counterIds = new ArrayList<>();
                counterIds.add(Triple.of(UserManager.getInstance().getOwnUserId(), Connection.UNFOLLOWING, result.getThisFollowingCount()));
                counterIds.add(Triple.of(userId, Connection.UNFOLLOWED, result.getThatFollowersCount()));
                notifyConnectionsChanged(counterIds);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("SocialManager", "Failed to unfollow user " + userId);
                notifyFailed(userId);
                callback.onFailure();
            }
        };
    }

    public void getSocialFeed(final int page, final int count, final FollowCallback<List<SocialFeedResult>> callback)  {
        UserManager userManager = UserManager.getInstance();
        String ownUserId = userManager.getOwnUserId();
        // The page and count values go to the server as given, together with the fixed query
        // string.
        ApiClients.getMainApi().getSocialFeed(ownUserId, page, count, "following=1", new Callback<List<SocialFeedResult>>() {
            @Override
            public void success(List<SocialFeedResult> result, Response response) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("SocialManager", "Failed to get social feed for following/" + page + "/" + count);
                callback.onFailure();
            }
        });
    }

    /**
     * Pairs each product with the sender of its feed and flattens all feeds into one list; each
     * feed must have a non-null product list.
     */
    public static List<ExtendedFeedProduct> buildFeedProducts(List<SocialFeedResult> feeds) {
        List<ExtendedFeedProduct> products = new ArrayList<>();
        for (SocialFeedResult feed : feeds) {
            SocialUser sender = feed.getUser();
            List<FeedProduct> feedProducts = feed.getProducts();
            for(FeedProduct feedProduct : feedProducts) {
                products.add(new ExtendedFeedProduct(sender, feedProduct));
            }
        }

        // Shuffled, so the order differs between calls on the same input.
        Collections.shuffle(products);
        return products;
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        // Ignores null and already registered listeners, so each listener receives each event
        // once.
        if (connectionListener != null && !connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        if (connectionListener != null) {
            connectionListeners.remove(connectionListener);
        }
    }
}
