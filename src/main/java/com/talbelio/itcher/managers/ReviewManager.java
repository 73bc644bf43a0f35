/*
 * Keeps the signed-in user's own reviews, and the sentiments that user gave reviews and comments,
 * in memory, and wraps the REST calls that fetch, create, delete, like and comment on reviews. A
 * lazily created singleton waits for the own user id and then issues three load requests. Each
 * load handler clears its loading flag and calls notifyReady, which answers the callbacks queued
 * by whenReady once all three have ended. Mutating calls change the local maps only after the
 * server succeeds, then call the caller's callback and broadcast to change or count listeners.
 * resetInstance discards the instance and its state, so the next getInstance builds a fresh one
 * and loads again.
 */
package com.talbelio.itcher.managers;

import android.util.Log;
import android.util.Pair;

import com.talbelio.itcher.models.PerCategoryReviewCountsResult;
import com.talbelio.itcher.models.productinteraction.Comment;
import com.talbelio.itcher.models.productinteraction.CommentOpResult;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.productinteraction.ReviewOpResult;
import com.talbelio.itcher.models.productinteraction.Sentiment;
import com.talbelio.itcher.models.user.UserSentimentSet;
import com.talbelio.itcher.network.ApiClients;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReviewManager {
    /**
     * Passed to ReviewChangeListener to tell a created review from a deleted one; only
     * createReview and deleteReview send it.
     */
    public static enum ChangeType {CREATE, DELETE};

    /**
     * Created by getInstance and set back to null by resetInstance.
     */
    private static ReviewManager instance = null;
    /**
     * Loading starts only after UserManager reports the own user id, because every load request is
     * keyed by it. If that wait fails, no load runs; all loading flags are still false, so
     * notifyReady answers queued callbacks with false.
     */
    private ReviewManager() {
        UserManager.awaitOwnUserId(new UserManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String userId) {
                ReviewManager.this.initialize();
            }

            @Override
            public void onFailure() {
                Log.d("ReviewManager","UserManagerCallback.onError -> cannot initialize user ratings map");
                ready = false;
                loadFailed = true;
                notifyReady();
            }
        });
    }

    /**
     * The three requests are issued back to back without waiting for each other. Each one sets its
     * loading flag before sending, so isLoaded stays false until all three handlers have run.
     */
    private void initialize() {
        loadReviews();
        loadReviewSentiments();
        loadCommentSentiments();
    }

    private boolean loadingReviews;
    private boolean loadingReviewSentiments;
    private boolean loadingCommentSentiments;
    /**
     * Once any load fails this stays set, so ready stays false for this instance even when the
     * other loads succeed.
     */
    private boolean loadFailed;
    private boolean ready;
    /**
     * Set only by reset, so responses arriving for a discarded instance are ignored.
     */
    private boolean discarded;
    /**
     * Static so whenReady can queue a callback before any instance exists. The instance's
     * notifyReady drains it, and reset empties it, which drops callbacks that were never answered.
     */
    private static Vector<InitCallback> initCallbacks = new Vector<>();

    /**
     * Keyed by product id, so at most one review per product is kept.
     */
    private Map<String, Review> reviewsByProductId = new HashMap<>();
    /**
     * Keyed by review id, holding the numeric value of Sentiment.SentimentValue. An entry exists
     * only when the user has a sentiment on that review.
     */
    private Map<String, Integer> reviewSentiments = new HashMap<>();
    private Map<String, Integer> commentSentiments = new HashMap<>();

    private Vector<ReviewChangeListener> changeListeners = new Vector<>();
    private Vector<ReviewCountListener> countListeners = new Vector<>();
    /**
     * Ids of reviews whose delete request is still in flight; read by isDeletePending.
     */
    private List<String> pendingDeleteIds = new ArrayList<>();


    /**
     * The first call creates the instance and so starts the loads. Later calls return the same
     * object until resetInstance.
     */
    public static ReviewManager getInstance() {
        if(instance == null) {
            instance = new ReviewManager();
        }

        return instance;
    }

    // true once none of the initial loads is still running
    private boolean isLoaded() {
        return !loadingReviews && !loadingReviewSentiments && !loadingCommentSentiments;
    }

    private void loadCommentSentiments() {
        loadingCommentSentiments = true;
        final String userId = UserManager.getInstance().getOwnUserId();
        if(userId != null) {
            ApiClients.getMainApi().getUserCommentSentiments(userId, 0, 10000, new Callback<UserSentimentSet>() {
                @Override
                public void success(UserSentimentSet set, Response response) {
                    // The flag must be cleared before notifyReady, which reads it through
                    // isLoaded; in the other order the last handler would leave queued callbacks
                    // waiting.
                    loadingCommentSentiments = false;
                    setCommentSentiments(set);
                    notifyReady();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("ReviewManager","Failed to retrieve comments for user "+userId+"-> cannot initialize user reviews map");
                    // The flag is still cleared on failure, so notifyReady can answer queued
                    // callbacks, with false, once the other loads end.
                    ready = false;
                    loadingCommentSentiments = false;
                    loadFailed = true;
                    notifyReady();
                }
            });
        }
    }

    private void loadReviewSentiments() {
        loadingReviewSentiments = true;
        final String userId = UserManager.getInstance().getOwnUserId();
        if(userId != null) {
            ApiClients.getMainApi().getUserReviewSentiments(userId, 0, 10000, new Callback<UserSentimentSet>() {
                @Override
                public void success(UserSentimentSet set, Response response) {
                    loadingReviewSentiments = false;
                    setReviewSentiments(set);
                    notifyReady();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("ReviewManager","Failed to retrieve comments for user "+userId+"-> cannot initialize user reviews map");
                    ready = false;
                    loadingReviewSentiments = false;
                    loadFailed = true;
                    notifyReady();
                }
            });
        }
    }

    private void loadReviews() {
        loadingReviews = true;
        final String userId = UserManager.getInstance().getOwnUserId();
        if(userId != null) {
            ApiClients.getMainApi().getUserReviews(userId, 0, 10000, new Callback<List<Review>>() {
                @Override
                public void success(List<Review> reviews, Response response) {
                    loadingReviews = false;
                    // The map is filled before notifyReady, so callbacks answered there already
                    // see the loaded reviews.
                    setReviews(reviews);
                    notifyReady();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("ReviewManager","Failed to retrieve reviews for user "+userId+"-> cannot initialize user reviews map");
                    ready = false;
                    loadingReviews = false;
                    loadFailed = true;
                    notifyReady();
                }
            });
        }
    }

    /**
     * Every load handler calls this, so queued callbacks fire after the last of the three loads
     * finishes. Ready is true only when all three finished and none failed.
     */
    private void notifyReady() {
        // A reset instance's late network responses would otherwise answer callbacks queued for
        // the next instance in the shared static list.
        if(discarded) {
            return;
        }
        // Example: the reviews and comment-sentiment loads succeed and the review-sentiment load
        // fails. After the last handler, isLoaded is true and loadFailed is true, so ready is
        // false and every queued callback gets false.
        ready = isLoaded() && !loadFailed;
        if(isLoaded() && initCallbacks.size()>0)
        {
            for(int i = 0; i<initCallbacks.size(); i++) {
                initCallbacks.get(i).onReady(ready);
            }
            // Cleared after the loop, so each queued callback is answered exactly once.
            initCallbacks.clear();
        }
    }

    private void reset() {
        reviewsByProductId.clear();
        reviewSentiments.clear();
        commentSentiments.clear();
        loadingReviews = false;
        loadingReviewSentiments = false;
        loadingCommentSentiments = false;
        loadFailed = false;
        ready = false;
        changeListeners.clear();
        countListeners.clear();
        pendingDeleteIds.clear();
        initCallbacks.clear();
        // Marks the object as dead for its still-pending requests; see notifyReady.
        discarded = true;
    }

    public static void resetInstance() {
        if(instance != null) {
            // Listeners and queued callbacks are dropped, not notified. The next getInstance waits
            // for the user id again and reloads.
            instance.reset();
            instance = null;
        }
    }

    private void setReviewSentiments(UserSentimentSet sentimentSet) {
        // Replaces rather than merges. A null set leaves the map empty, and for a repeated item id
        // the last entry wins.
        reviewSentiments.clear();
        if(sentimentSet != null) {
            for(Sentiment s : sentimentSet.getUserSentiments()) {
                reviewSentiments.put(s.getItemId(), s.getSentimentValue().value);
            }
        }
    }

    /**
     * Callbacks are queued while there is no instance, the loads have not started or a load is
     * still running. Otherwise they are answered at once with the current ready flag. Queued
     * callbacks are answered only from notifyReady.
     */
    public static void whenReady(InitCallback initCallback) {
        // whenReady never creates the instance. A callback queued while instance is null is
        // answered only after getInstance creates one and its loads end.
        if(instance == null || !instance.isLoaded() || (!instance.ready && !instance.loadFailed)) {
            initCallbacks.add(initCallback);
        }
        else {
            initCallback.onReady(instance.isReady());
        }
    }

    /**
     * The counts go straight to the caller and are not cached; userId may be any user, not only
     * the own one.
     */
    public void fetchCategoryCounts(final String userId, final ResultCallback<List<Pair<String,Integer>>> callback) {
        ApiClients.getMainApi().getUserReviewsByCategoryCount(userId, new Callback<PerCategoryReviewCountsResult>() {
            @Override
            public void success(PerCategoryReviewCountsResult categoryCounts, Response response) {
                callback.onSuccess(categoryCounts.getCategoryCountPairs());
            }

            @Override
            public void failure(RetrofitError error) {
                // The caller's failure callback runs before the log line.
                callback.onFailure();
                Log.d("ReviewManager", "Failed to fetch per category review counts for user " + userId);
            }
        });
    }

    private void setReviews(List<Review> reviews) {
        // Reviews without a product id are dropped. When two reviews share a product id, the later
        // one in the list is kept.
        reviewsByProductId.clear();

        if(reviews != null) {
            for(Review rating: reviews) {
                if(rating.getProductId() != null) {
                    reviewsByProductId.put(rating.getProductId(), rating);
                }
            }
        }
    }

    /**
     * Returns null when the user has no review for the product, including before the reviews load
     * finishes.
     */
    public Review getReview(String productId) {
        return reviewsByProductId.get(productId);
    }

    public boolean isReady() {
        return ready;
    }

    public Sentiment.SentimentValue getReviewSentiment(String reviewId) {
        if(reviewSentiments.containsKey(reviewId)) {
            // The stored int is turned back into a SentimentValue; null means no sentiment is
            // recorded for this review.
            return Sentiment.SentimentValue.getSentiment(reviewSentiments.get(reviewId));
        }
        else {
            return null;
        }
    }

    public void addComment(final String reviewId, final String text, final ResultCallback<CommentOpResult> callback)
    {
        // Without own user details nothing is sent and the callback is never called; the user is
        // redirected to the splash screen instead.
        if(UserManager.hasOwnUserDetails()) {
            ApiClients.getMainApi().postCreateReviewComment(UserManager.getInstance().getOwnUserId(), reviewId, text,new Callback<CommentOpResult>() {

                @Override
                public void success(CommentOpResult res, Response response) {
                    // The caller's callback runs before the count listeners, and the listeners get
                    // the comment count reported by the server, not a local increment.
                    callback.onSuccess(res);

                    for(ReviewCountListener listener : countListeners) {
                        listener.onCommentCountChanged(reviewId, res.getNumComments());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onFailure();
                }
            });
        }
        else {
            NavigationManager.getInstance().redirectToSplash();
        }
    }

    public void fetchReview(String productId, final ResultCallback<ExtendedReview> callback) {
        // Fetched fresh on each call and never stored in reviewsByProductId.
        ApiClients.getMainApi().getProductReview(productId, new Callback<ExtendedReview>() {
            @Override
            public void success(ExtendedReview extendedReview, Response response) {
                callback.onSuccess(extendedReview);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    private void setCommentSentiments(UserSentimentSet sentimentSet) {
        commentSentiments.clear();
        if(sentimentSet != null) {
            for(Sentiment s : sentimentSet.getUserSentiments()) {
                commentSentiments.put(s.getItemId(), s.getSentimentValue().value);
            }
        }
    }

    public void deleteReview(final String productId, final String reviewId, final ResultCallback<ReviewOpResult> callback) {
        // Added before the request, so isDeletePending is true for the whole round trip; both
        // response paths remove it.
        pendingDeleteIds.add(reviewId);

        ApiClients.getMainApi().postDeleteReview(UserManager.getInstance().getOwnUserId(), reviewId, new Callback<ReviewOpResult>() {
            @Override
            public void success(ReviewOpResult reviewOpResult, Response response) {
                // Local removal happens only after the server succeeds, so getReviewCount drops by
                // one at that point.
                reviewsByProductId.remove(productId);

                callback.onSuccess(reviewOpResult);

                // Listeners get a placeholder Review that carries only the review id.
                Review changedReview = new Review();
                changedReview.setReviewId(reviewId);

                for(ReviewChangeListener listener : changeListeners) {
                    listener.onReviewChanged(productId,changedReview,ChangeType.DELETE);
                }
                // Removed after the listeners run, so during their callbacks isDeletePending still
                // returns true for this review.
                pendingDeleteIds.remove(reviewId);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
                pendingDeleteIds.remove(reviewId);
            }
        });
    }

    public void likeReview(final String reviewId, final Sentiment.SentimentValue value, final ResultCallback<ReviewOpResult> callback) {
        if(UserManager.hasOwnUserDetails()) {
            // value.value is the numeric form that is both sent to the server and stored locally.
            ApiClients.getMainApi().postReviewLike(UserManager.getInstance().getOwnUserId(), reviewId, value.value,new Callback<ReviewOpResult>() {
                @Override
                public void success(ReviewOpResult res, Response response) {
                    callback.onSuccess(res);

                    // The map is updated after the caller's callback, so inside that callback
                    // getReviewSentiment still returns the previous value.
                    reviewSentiments.put(reviewId, value.value);

                    for(ReviewCountListener listener : countListeners) {
                        // The like and dislike counts come from the server's response.
                        listener.onLikesChanged(reviewId, res.getNumLikes(), res.getNumDislikes());
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onFailure();
                    Log.d("ReviewManager","Error creating sentiment for reviewId="+reviewId+", value: "+value);
                }
            });
        }
        else {
            NavigationManager.getInstance().redirectToSplash();
        }
    }

    public void fetchComments(String reviewId, final ResultCallback<List<Comment>> callback) {
        ApiClients.getMainApi().getReviewComments(reviewId, new Callback<List<Comment>>() {
            @Override
            public void success(List<Comment> comments, Response response) {
                callback.onSuccess(comments);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Counts the loaded reviews, plus those created and minus those deleted through this instance.
     */
    public int getReviewCount() {
        return reviewsByProductId.size();
    }

    public void unlikeReview(final String reviewId, final ResultCallback<ReviewOpResult> callback) {
        ApiClients.getMainApi().postDeleteReviewLike(UserManager.getInstance().getOwnUserId(), reviewId,new Callback<ReviewOpResult>() {
            @Override
            public void success(ReviewOpResult res, Response response) {
                callback.onSuccess(res);

                // After this, getReviewSentiment returns null for the review.
                reviewSentiments.remove(reviewId);

                for (ReviewCountListener listener : countListeners) {
                    listener.onLikesChanged(reviewId, res.getNumLikes(), res.getNumDislikes());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
                Log.d("ReviewManager","Error deleting sentiment for reviewId="+reviewId);
            }
        });
    }

    public void deleteComment(final String reviewId, final String commentId, final ResultCallback<CommentOpResult> callback) {
        ApiClients.getMainApi().postDeleteReviewComment(UserManager.getInstance().getOwnUserId(), reviewId, commentId, new Callback<CommentOpResult>() {
            @Override
            public void success(CommentOpResult commentOpResult, Response response) {
                callback.onSuccess(commentOpResult);

                for (ReviewCountListener listener : countListeners) {
                    // The same count event as addComment, carrying the server's count after the
                    // delete.
                    listener.onCommentCountChanged(reviewId, commentOpResult.getNumComments());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    public Sentiment.SentimentValue getCommentSentiment(String commentId) {
        // Works like getReviewSentiment, but for the comment sentiments loaded at startup or
        // changed by likeComment and unlikeComment.
        if(commentSentiments.containsKey(commentId)) {
            return Sentiment.SentimentValue.getSentiment(commentSentiments.get(commentId));
        }
        else {
            return null;
        }
    }

    public void createReview(final String productId, final String reviewText, final ResultCallback<ReviewOpResult> callback) {
        if(UserManager.hasOwnUserDetails()) {
            ApiClients.getMainApi().postCreateReview(UserManager.getInstance().getOwnUserId(), productId, reviewText,new Callback<ReviewOpResult>() {
                @Override
                public void success(ReviewOpResult reviewOpResult, Response response) {
                    Review newReview = new Review();
                    // The new local review holds only the id from the server's result; its other
                    // fields stay unset.
                    newReview.setReviewId(reviewOpResult.getRes());
                    // Stored before the caller's callback, so getReview already returns it there.
                    // It replaces any earlier review kept for the product.
                    reviewsByProductId.put(productId, newReview);

                    callback.onSuccess(reviewOpResult);

                    for(ReviewChangeListener listener : changeListeners) {
                        listener.onReviewChanged(productId,newReview,ChangeType.CREATE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onFailure();
                }
            });
        }
        else {
            NavigationManager.getInstance().redirectToSplash();
        }
    }

    public void removeCountListener(ReviewCountListener listener) {
        if(listener != null && countListeners != null) {
            // Removing a listener that was never added does nothing.
            countListeners.remove(listener);
        }
    }

    public void removeChangeListener(ReviewChangeListener listener) {
        if(listener != null && changeListeners != null) {
            changeListeners.remove(listener);
        }
    }

    public boolean isDeletePending(String reviewId) {
        // True only while a deleteReview request for this id is in flight.
        return pendingDeleteIds.contains(reviewId);
    }

    public void likeComment(final String commentId, final Sentiment.SentimentValue value, final ResultCallback<CommentOpResult> callback) {
        if(UserManager.hasOwnUserDetails()) {
            ApiClients.getMainApi().postReviewCommentLike(UserManager.getInstance().getOwnUserId(), commentId, value.value,new Callback<CommentOpResult>() {
                @Override
                public void success(CommentOpResult res, Response response) {
                    callback.onSuccess(res);

                    commentSentiments.put(commentId, value.value);

                    for(ReviewCountListener listener : countListeners) {
                        // Comment like events go through the same onLikesChanged as review likes,
                        // so listeners tell them apart only by the id.
                        listener.onLikesChanged(commentId, res.getNumLikes(), res.getNumDislikes());
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    callback.onFailure();
                    Log.d("ReviewManager","Error creating sentiment for commentId="+commentId+", value: "+value);
                }
            });
        }
        else {
            NavigationManager.getInstance().redirectToSplash();
        }
    }

    public void unlikeComment(final String commentId, final ResultCallback<CommentOpResult> callback) {
        ApiClients.getMainApi().postDeleteReviewCommentLike(UserManager.getInstance().getOwnUserId(), commentId,new Callback<CommentOpResult>() {
            @Override
            public void success(CommentOpResult res, Response response) {
                callback.onSuccess(res);

                // After this, getCommentSentiment returns null for the comment.
                commentSentiments.remove(commentId);

                for(ReviewCountListener listener : countListeners) {
                    listener.onLikesChanged(commentId, res.getNumLikes(), res.getNumDislikes());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
                Log.d("ReviewManager","Error deleting sentiment for commentId="+commentId);
            }
        });
    }

    /**
     * onFailure carries no error detail; the failure paths log it, where they log at all.
     */
    public interface ResultCallback<T>{
        void onSuccess(T result);
        void onFailure();
    }

    /**
     * Told when this manager creates or deletes the own user's review, and whenever
     * notifyCommentChanged is called.
     */
    public static interface ReviewChangeListener {
        public void onReviewChanged(String productId, Review changedReview, ChangeType type);
        /**
         * Fired only through notifyCommentChanged, never by the manager's own comment calls.
         */
        public void onCommentChanged(String reviewId, String changedCommentId);
    }

    /**
     * itemId in onLikesChanged is a review id or a comment id, depending on which like call
     * succeeded.
     */
    public static interface ReviewCountListener {
        public void onLikesChanged(String itemId, int likes, int dislikes);
        public void onCommentCountChanged(String reviewId, int commentCount);
    }

    public void addChangeListener(ReviewChangeListener listener) {
        // Duplicates are ignored, so each listener is notified once per event.
        if(listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void addCountListener(ReviewCountListener listener) {
        if(listener != null && countListeners != null && !countListeners.contains(listener)) {
            countListeners.add(listener);
        }
    }

    /**
     * The manager does not track comments itself; callers call this after changing a comment, and
     * it only forwards the ids to the change listeners.
     */
    public void notifyCommentChanged(String reviewId, String commentId) {
        for(ReviewChangeListener listener : changeListeners) {
            listener.onCommentChanged(reviewId, commentId);
        }
    }

    /**
     * success is the ready flag at the time the callback is answered.
     */
    public interface InitCallback {
        void onReady(boolean success);
    }
}
