/*
 * Adapts the shared sentiment bar to a single comment. The hooks supply the comment id and the
 * user's stored sentiment from ReviewManager, send like, dislike and removal requests, log a
 * tracking event for each, and write new counts back into the Comment model. setComment must be
 * called before any hook runs, because every hook dereferences the comment field. It also hides
 * the comment count and the comment controls, which this bar does not use.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.models.productinteraction.Comment;
import com.talbelio.itcher.models.productinteraction.CommentOpResult;
import com.talbelio.itcher.models.productinteraction.Sentiment;

public class CommentSentimentBar extends SentimentBar {

    private Comment comment;

    public CommentSentimentBar(Context context) {
        super(context);
    }

    public CommentSentimentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentSentimentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Left empty because the comment count view is hidden for this bar.
     */
    @Override
    protected void updateCommentCount(String count) {
    }

    @Override
    protected void updateDislikeCount(String dislikeCount) {
        // Stores the new count string on the Comment model so that it matches what the bar shows.
        comment.setNumDislikes(dislikeCount);
    }

    @Override
    protected void updateLikeCount(String likeCount) {
        comment.setNumLikes(likeCount);
    }

    @Override
    protected String getObjectId() {
        return comment.getUserCommentId();
    }

    @Override
    protected Sentiment.SentimentValue getOwnSentiment() {
        return ReviewManager.getInstance().getCommentSentiment(comment.getUserCommentId());
    }

    @Override
    protected void submitSentiment(Sentiment.SentimentValue value) {
        // Both callbacks are empty, so the outcome of the request never changes the bar; it keeps
        // whatever state the superclass set before the call.
        ReviewManager.getInstance().likeComment(
                comment.getUserCommentId(),
                value,
                new ReviewManager.ResultCallback<CommentOpResult>() {
                    @Override
                    public void onSuccess(CommentOpResult result) {

                    }

                    @Override
                    public void onFailure() {

                    }
                });

        // For a dislike the label becomes "Dislike::Comment", otherwise "Like::Comment".
        TrackingManager.getInstance().logEvent(
                "SocialFeatures",
                "Comment",
                (value.equals(Sentiment.SentimentValue.DISLIKE)
                        ? "Dislike"
                        : "Like")
                + "::" + "Comment");
    }

    @Override
    protected void removeSentiment() {
        ReviewManager.getInstance().unlikeComment(
                comment.getUserCommentId(),
                new ReviewManager.ResultCallback<CommentOpResult>() {
                    @Override
                    public void onSuccess(CommentOpResult result) {

                    }

                    @Override
                    public void onFailure() {

                    }
                });

        // Removal is always logged as "Delete", whichever sentiment was removed.
        TrackingManager.getInstance().logEvent(
                "SocialFeatures",
                "Comment",
                "Delete");
    }

    /**
     * Order: hide the unused views, fill the counts with 0 as the first value, and only then bind
     * the buttons, so the handlers are attached to a comment that is already set.
     */
    public void setComment(Comment comment) {
        this.comment = comment;

        updateSelection();
        setCounts(0, comment.getNumLikes(), comment.getNumDislikes());

        bindButtons();
    }

    private void updateSelection() {
        // hide the elements that are not needed
        commentsView.setVisibility(GONE);
        this.findViewById(R.id.icon_comment).setVisibility(GONE);
        this.findViewById(R.id.review_comment_button).setVisibility(GONE);
    }
}
