/*
 * Binds a sentiment bar to one review: it reads the user's sentiment from the review manager,
 * writes count updates back into the review model and sends like, dislike and removal requests
 * with an analytics event. setReview must be called before any of the bar's callbacks run, since
 * every override dereferences the review.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.productinteraction.ReviewOpResult;
import com.talbelio.itcher.models.productinteraction.Sentiment;
import com.talbelio.itcher.models.productinteraction.Sentiment.SentimentValue;

/**
 * Specific implementation of sentiment bar for Reviews.
 * 
 */
public class ReviewSentimentBar extends SentimentBar {

	/**
	 * Null until setReview; the overrides below assume it is set.
	 */
	private Review review;

	public ReviewSentimentBar(Context context) {
		super(context);
	}

	public ReviewSentimentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReviewSentimentBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected Sentiment.SentimentValue getOwnSentiment() {
		return ReviewManager.getInstance().getReviewSentiment(review.getReviewId());
	}

	@Override
	protected void updateCommentCount(String commentValue) {
		review.setNumComments(commentValue);
	}

	@Override
	protected void updateLikeCount(String likeValue) {
		review.setNumLikes(likeValue);
	}

	@Override
	protected void updateDislikeCount(String dislikeValue) {
		review.setNumDislikes(dislikeValue);
	}

	@Override
	protected String getObjectId() {
		return review.getReviewId();
	}

	@Override
	protected void submitSentiment(SentimentValue sentiment) {
		// Both outcomes are ignored here; the displayed counts change only through the
		// count-listener callbacks in SentimentBar.
		final ReviewManager.ResultCallback<ReviewOpResult> callback = new ReviewManager.ResultCallback<ReviewOpResult>() {
			@Override
			public void onSuccess(ReviewOpResult result) {
			}

			@Override
			public void onFailure() {
			}
		};
		ReviewManager.getInstance().likeReview(review.getReviewId(), sentiment, callback);

		// Analytics
		String action = "Like::Review";
		// Any value other than DISLIKE is logged as a like.
		if (sentiment.equals(SentimentValue.DISLIKE)) {
			action = "Dislike::Review";
		}
		TrackingManager.getInstance().logEvent("SocialFeatures", "Sentiment", action);
	}

	@Override
	protected void removeSentiment() {
		final ReviewManager.ResultCallback<ReviewOpResult> callback = new ReviewManager.ResultCallback<ReviewOpResult>() {
			@Override
			public void onSuccess(ReviewOpResult result) {
			}

			@Override
			public void onFailure() {
			}
		};
		ReviewManager.getInstance().unlikeReview(review.getReviewId(), callback);

		// Analytics
		TrackingManager.getInstance().logEvent("SocialFeatures", "Sentiment", "Delete");

	}

	public void setReview(Review review) {
		this.review = review;
		// Counts and the selection state are shown first, then the click handlers and the count
		// listener are bound.
		setCounts(review.getNumComments(), review.getNumLikes(), review.getNumDislikes());
		bindButtons();
	}

}
