/*
 * Keeps the signed-in user's product ratings in memory and sends rating changes to the rating
 * service. The single instance is created lazily; its constructor waits for the user id from
 * UserManager and then loads the user's ratings from the service. The loaded set fills three
 * shared structures: a product-to-value map, per-root-category rating counts, and the ids of
 * categories recorded as loved. Each create, update or delete call replaces these structures with
 * the full set the service returns, then tells the caller and every registered RatingListener.
 * whenReady lets callers wait until the first load has finished.
 */
package com.talbelio.itcher.managers;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.ratings.UserRating;
import com.talbelio.itcher.models.user.UserRatingSet;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.utils.Counter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//Centralizes interaction with rating service and holds locally stored ratings + statistics

public class RatingManager {

    /**
     * Lazily created. clearInstance drops it, so the next getInstance builds a new instance and
     * fetches the ratings again.
     */
    private static RatingManager instance;
    public static RatingManager getInstance() {
        if (instance == null) instance = new RatingManager();
        return instance;
    }

    /**
     * Static, so listeners registered before any instance exists are kept. They are run and
     * cleared only when the ratings request in fetchOwnRatings succeeds or fails.
     */
    private static Vector<InitListener> pendingInitListeners = new Vector<>();
    private boolean ratingsReady;
    private boolean fetching;
    public boolean isReady() {
        return ratingsReady;
    }
    public interface InitListener {
        void onReady(boolean success);
    }
    /**
     * Queues the callback when there is no instance yet or a fetch is in progress. Otherwise it
     * runs the callback at once with the current ready flag, which may be false if the fetch
     * failed.
     */
    public static void whenReady(InitListener callback) {
        if (instance == null || instance.fetching) {
            pendingInitListeners.add(callback);
        } else {
            callback.onReady(instance.isReady());
        }
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(RetrofitError error);
    }

    public interface RatingListener {
        void onRatingsChanged(List<Pair<String,Rating>> newRatings);
    }

    /**
     * Loading is chained: the ratings request starts only after UserManager reports the own user
     * id. If that wait fails, the ready flag stays false and no request is made.
     */
    private RatingManager() {
        UserManager.awaitOwnUserId(new UserManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String resultData) {
                RatingManager.this.fetchOwnRatings();
            }
            @Override
            public void onFailure() {
                Log.d("RatingManager", "UserManagerCallback.onError -> cannot initialize user ratings map");
                ratingsReady = false;
            }
        });
    }

    /**
     * Clears every map, list and flag, including the static pending listeners, so nothing carries
     * over to the instance that clearInstance lets getInstance build next.
     */
    private void reset() {
        ratingMap.clear();
        ratingCountPerCategory.clear();
        lovedCategoryIds.clear();
        ratingsReady = false;
        fetching = false;
        ratingListeners.clear();
        pendingInitListeners.clear();
    }

    public static void clearInstance() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * Sets fetching first, so whenReady queues callers until the response arrives. On success,
     * loadRatingSet is called with true, so loved categories are worked out again from scratch.
     */
    private void fetchOwnRatings() {
        fetching = true;
        final String userId = UserManager.getInstance().getOwnUserId();

        //Fetch the user's current ratings from service and if successful, update RatingManager's ratingMap
        if (userId != null) {
            ApiClients.getMainApi().getUserRatings(userId, new Callback<UserRatingSet>() {
                @Override
                public void success(UserRatingSet ratings, Response response) {
                    loadRatingSet(ratings, true);
                    ratingsReady = true;
                    fetching = false;
                    // Both branches notify the waiting listeners only after ratingsReady and
                    // fetching are set. A listener that calls isReady or whenReady then sees the
                    // final state.
                    if (pendingInitListeners.size() > 0) {
                        for (int i = 0; i < pendingInitListeners.size(); i++) pendingInitListeners.get(i).onReady(ratingsReady);
                        pendingInitListeners.clear();
                    }
                } //end of success
                @Override
                public void failure(RetrofitError error) {
                    Log.d("RatingManager", "Failed to retrieve ratings for user " + userId + "-> cannot initialize user ratings map");
                    ratingsReady = false;
                    fetching = false;
                    if (pendingInitListeners.size() > 0) {
                        for (int i = 0; i < pendingInitListeners.size(); i++) pendingInitListeners.get(i).onReady(ratingsReady);
                        pendingInitListeners.clear();
                    }
                } //end of failure
            }); //end of callback anonymous class implementation and getUserRatings() invocation
        } //end of if (userId != null)
        else {
            Log.d("RatingManager", "UserManager own user id not set, cannot fetch ratings");
        }
    } //end of RatingManager.fetchOwnRatings()

    /**
     * Each rating level maps to a numeric value from 1 to 5, which is what the service stores and
     * returns, and to string resources for its phrasing. The constructor reads the first resource
     * argument but does not store it.
     */
    public enum Rating {
        HATE (R.string.rating_hate, R.string.rating_verb_hate, R.string.rating_you_verb_hate, 1),
        DISLIKE (R.string.rating_dislike, R.string.rating_verb_dislike, R.string.rating_you_verb_dislike, 2),
        OK (R.string.rating_ok, R.string.rating_verb_ok, R.string.rating_you_verb_ok, 3),
        LIKE (R.string.rating_like, R.string.rating_verb_like, R.string.rating_you_verb_like, 4),
        LOVE (R.string.rating_love, R.string.rating_verb_love, R.string.rating_you_verb_love, 5);

        private int value;
        private int verbRes;
        private int youVerbRes;

        public String getYouVerb(Context ctx) { return ctx.getString(youVerbRes); }
        public int getValue() { return value; }
        public String getVerb(Context ctx) { return ctx.getString(verbRes); }

        /**
         * Linear search over the five constants. It returns null for any value outside 1 to 5, for
         * example 0 or 6.
         */
        public static Rating fromValue(int value) {
            for (Rating r : Rating.values())
                if (r.value == value) return r;
            return null;
        }

        Rating(int nameRes, int verbRes, int youVerbRes, int ratingValue) {
            this.value = ratingValue;
            this.verbRes = verbRes;
            this.youVerbRes = youVerbRes;
        }
    }

    /**
     * Maps a product id to its numeric rating value. A product that appears twice in a loaded set
     * keeps the last value.
     */
    private Map<String, Integer> ratingMap = new HashMap<>();
    /**
     * Counts the ratings per root category. Only root category ids reach this map, because
     * loadRatingSet checks each id with CategoryManager before counting it.
     */
    private Map<String, Counter> ratingCountPerCategory = new HashMap<>(6);

    /**
     * Holds the root categories recorded as loved. This set is separate from the counts: it is
     * rebuilt only by the initial fetch and grows through tryRecordLovedCategory.
     */
    private Vector<String> lovedCategoryIds = new Vector<>(5, 2);
    public boolean isCategoryLovedRecorded (String rootCategoryId) {
        return ((rootCategoryId != null) && lovedCategoryIds.contains(rootCategoryId));
    }
    /**
     * Counts categories with at least five ratings from the live counts, not from
     * lovedCategoryIds. A category can therefore count here before it has been recorded.
     */
    public int getLovedCategoryCount() {
        int counter = 0;
        for (Counter categoryRatingCount : ratingCountPerCategory.values()) {
            if (categoryRatingCount.intValue() >= 5) counter++;
        }
        return counter;
    }
    public int getCategoryRatingCount(String rootCategoryId) {
        if (ratingCountPerCategory.containsKey(rootCategoryId)) {
            return ratingCountPerCategory.get(rootCategoryId).intValue();
        } else {
            return 0;
        }
    }
    /**
     * Checks the live count against five, so the result can become false again once ratings are
     * deleted. isCategoryLovedRecorded only looks at the recorded set.
     */
    public boolean isCategoryLoved(String rootCategoryId) {
        return (CategoryManager.getInstance().isRootCategory(rootCategoryId)
                && ratingCountPerCategory.containsKey(rootCategoryId)
                && (ratingCountPerCategory.get(rootCategoryId).intValue() >= 5));
    }
    public boolean hasLovedCategory() {
        boolean lovedAnyCategory = false;
        for (Counter categoryRatingCount : ratingCountPerCategory.values()) {
            if (categoryRatingCount.intValue() >= 5) {
                lovedAnyCategory = true;
                break;
            }
        }
        return lovedAnyCategory;
    }

    /**
     * True only when the count is exactly 5 and the category is not yet recorded. Example: count
     * 5, not recorded, actuallyRecord false: returns true and records nothing, so a repeat call is
     * also true. With actuallyRecord true it adds the id, and later calls return false. A count of
     * 6 always returns false.
     */
    public boolean tryRecordLovedCategory(String rootCategoryId, boolean actuallyRecord) {
        boolean categoryLoved = CategoryManager.getInstance().isRootCategory(rootCategoryId)
                && ratingCountPerCategory.containsKey(rootCategoryId)
                && (ratingCountPerCategory.get(rootCategoryId).intValue() == 5)
                && !lovedCategoryIds.contains(rootCategoryId);
        if (categoryLoved && actuallyRecord && !lovedCategoryIds.contains(rootCategoryId)) {
            lovedCategoryIds.add(rootCategoryId);
        }
        return categoryLoved;
    }

    /**
     * Without own user details, it goes to the splash screen and never invokes the callback.
     * Otherwise it picks the request overload depending on whether navigation flags are present.
     */
    public void createUserRating(final String productId, final Rating rating, final ResultCallback<Rating> callback) {
        if (UserManager.hasOwnUserDetails()) {
            Callback<UserRatingSet> serviceCallback = new Callback<UserRatingSet>() {
                @Override
                public void success(UserRatingSet ratings, Response response) {
                    // The service answers with the user's complete rating set, not only this
                    // rating. The whole local map is rebuilt from it before the new value is read
                    // back.
                    loadRatings(ratings); //FIRST update our ratings map -> then read the updated rating from it
                    Rating ownRating = getUserRating(productId);
                    callback.onSuccess(ownRating);
                    List<Pair<String, Rating>> newRatings = new ArrayList<Pair<String, Rating>>();
                    newRatings.add(new Pair<String, Rating>(productId, ownRating));
                    // Listeners get a one-element list, and only after the caller's callback has
                    // run.
                    for (RatingListener listener : ratingListeners) {
                        listener.onRatingsChanged(newRatings);
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    callback.onError(error);
                }
            };
            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                ApiClients.getMainApi().postCreateUserRating(UserManager.getInstance().getOwnUserId(), NavigationManager.getInstance().getCurrentFlags(), productId, rating.getValue(), serviceCallback);
            } else {
                ApiClients.getMainApi().postCreateUserRating(UserManager.getInstance().getOwnUserId(), productId, rating.getValue(), serviceCallback);
            }
        }
        else {
            NavigationManager.getInstance().redirectToSplash();
        }
    }

    /**
     * Same flow as createUserRating, but it sends an update request. The rating held locally
     * afterwards comes from the server's reply, not from the argument.
     */
    public void updateUserRating(final String productId, final Rating rating, final ResultCallback<Rating> callback) {
        if (UserManager.hasOwnUserDetails()) {
            Callback<UserRatingSet> serviceCallback = new Callback<UserRatingSet>() {
                @Override
                public void success(UserRatingSet ratings, Response response) {
                    loadRatings(ratings); //FIRST update our ratings map -> then read the updated rating from it
                    Rating ownRating = getUserRating(productId);
                    callback.onSuccess(ownRating);
                    List<Pair<String, Rating>> newRatings = new ArrayList<Pair<String, Rating>>();
                    newRatings.add(new Pair<String, Rating>(productId, ownRating));
                    for (RatingListener listener : ratingListeners) {
                        listener.onRatingsChanged(newRatings);
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    callback.onError(error);
                }
            };
            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                ApiClients.getMainApi().postUpdateUserRating(UserManager.getInstance().getOwnUserId(), NavigationManager.getInstance().getCurrentFlags(), productId, rating.getValue(), serviceCallback);
            } else {
                ApiClients.getMainApi().postUpdateUserRating(UserManager.getInstance().getOwnUserId(), productId, rating.getValue(), serviceCallback);
            }
        } else {
            NavigationManager.getInstance().redirectToSplash();
        }
    }

    /**
     * After a successful delete the product is normally missing from the returned set. Then
     * getUserRating gives null, and both the callback and the listeners receive a null rating for
     * this product.
     */
    public void deleteUserRating(final String productId, final ResultCallback<Rating> callback) {
        if (UserManager.hasOwnUserDetails()) {
            Callback<UserRatingSet> serviceCallback = new Callback<UserRatingSet>() {
                @Override
                public void success(UserRatingSet ratings, Response response) {
                    loadRatings(ratings); //FIRST update our ratings map -> then read the updated rating from it
                    Rating ownRating = getUserRating(productId);
                    callback.onSuccess(ownRating);
                    List<Pair<String, Rating>> newRatings = new ArrayList<Pair<String, Rating>>();
                    newRatings.add(new Pair<String, Rating>(productId, ownRating));
                    for (RatingListener listener : ratingListeners) {
                        listener.onRatingsChanged(newRatings);
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    callback.onError(error);
                }
            };
            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                ApiClients.getMainApi().postDeleteUserRating(UserManager.getInstance().getOwnUserId(), NavigationManager.getInstance().getCurrentFlags(), productId, serviceCallback);
            } else {
                ApiClients.getMainApi().postDeleteUserRating(UserManager.getInstance().getOwnUserId(), productId, serviceCallback);
            }
        } else {
            NavigationManager.getInstance().redirectToSplash();
        }
    }

    /**
     * Used after mutations, so the loved-category set is neither cleared nor extended here.
     */
    private void loadRatings(UserRatingSet ratings) {
        loadRatingSet(ratings, false);
    }

    /**
     * Rebuilds the map and counts from the given set. When tryRecordLovedCategories is true it
     * also rebuilds lovedCategoryIds.
     */
    private void loadRatingSet(UserRatingSet ratings, boolean tryRecordLovedCategories) {
        try {
            // Cleared before the CategoryManager lookup. If that lookup throws, the loved set is
            // already empty.
            if (tryRecordLovedCategories) lovedCategoryIds.clear();
            CategoryManager catMgr = CategoryManager.getInstance(); //if null -> throws exception
            ratingMap.clear();
            ratingCountPerCategory.clear();
            for (UserRating rating : ratings.getRatingSet()) {
                ratingMap.put(rating.getRatedProductId(), rating.getRatingValue());
                String rootCategoryId = rating.getRatedProductRootCategoryId();
                if ((rootCategoryId != null) && CategoryManager.getInstance().isRootCategory(rootCategoryId)) {
                    // The first rating in a category creates a Counter(1) and leaves this local
                    // reference null. So that rating never takes part in the loved check below;
                    // later ratings increment the existing counter and are checked against five.
                    Counter perCategoryRatingCount = ratingCountPerCategory.get(rootCategoryId);
                    if (perCategoryRatingCount == null) {
                        ratingCountPerCategory.put(rootCategoryId, new Counter(1));
                    } else {
                        perCategoryRatingCount.increment();
                    }
                    // When the counter starts at one and rises by one per rating, the fifth rating
                    // in a category is the first to record it as loved.
                    boolean justLovedCategory = tryRecordLovedCategories && (perCategoryRatingCount != null) && perCategoryRatingCount.intValue() >= 5;
                    if (justLovedCategory && !lovedCategoryIds.contains(rootCategoryId)) {
                        lovedCategoryIds.add(rootCategoryId); //this is how we keep track of loved categories
                    }
                }
                else {
                    Log.d("RatingManager", "Received rating with inconsistent root category id: " + rating.toString());
                }
            }
        } catch (IllegalStateException e) {
            Log.d("RatingManager", "setUserRatings(): RootCategoryManager is NULL, skipping adding perRootCategoryRatingCount, but at least adding the ratings to the ratingMap.");
            ratingMap.clear();
            for (UserRating rating : ratings.getRatingSet()) {
                ratingMap.put(rating.getRatedProductId(), rating.getRatingValue());
            }
        }
    }

    /**
     * Counts distinct rated products, since the map holds one entry per product id.
     */
    public int getRatingCount() {
        return ratingMap.size();
    }

    /**
     * Returns null both when the product has not been rated and when the stored value lies outside
     * 1 to 5.
     */
    public Rating getUserRating(final String productId) {
        return ratingMap.containsKey(productId) ? Rating.fromValue(ratingMap.get(productId)) : null;
    }

    /**
     * Fetches any user's set and hands it to the caller as received, without changing the local
     * map, the counts or the ready flags.
     */
    public void fetchRatingSet(final String userId, final ResultCallback<UserRatingSet> callback) {
        ApiClients.getMainApi().getUserRatings(userId, new Callback<UserRatingSet>() {
            @Override
            public void success(UserRatingSet result, Response response) {
                callback.onSuccess(result);
            }
            @Override
            public void failure(RetrofitError error) {
                // The error is passed to the caller before it is logged.
                callback.onError(error);
                Log.d("RatingManager", "Couldn't fetch rating set for user " + userId);
            }
        });
    }

    /**
     * Listeners are kept in registration order. A listener equal to one already registered is not
     * added again, and null is ignored.
     */
    private Vector<RatingListener> ratingListeners = new Vector<>();
    public void addListener(RatingListener ratingListener) {
        if ((ratingListener != null) && !ratingListeners.contains(ratingListener)) ratingListeners.add(ratingListener);
    }
    public void removeListener(RatingListener ratingListener) {
        if (ratingListener != null) ratingListeners.remove(ratingListener);
    }

}
