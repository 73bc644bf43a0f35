package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.models.productinteraction.Sentiment;
import com.talbelio.itcher.models.productinteraction.Sentiment.SentimentValue;

/**
 * Base bar showing comment, like and dislike counts for one object, with like and dislike buttons
 * that reflect and change the user's own sentiment. Subclasses supply the object id, the user's
 * sentiment, write-back of counts into their model and the submit and remove requests. bindButtons
 * registers the bar as a count listener with the review manager and wires both buttons to one
 * click handler. Count events are filtered by object id, written back to the model and then to the
 * views, and like changes also refresh the icon selection.
 */
public abstract class SentimentBar extends LinearLayout implements ReviewManager.ReviewCountListener {

	protected TextView commentsView;
	private TextView likesView;
	private TextView dislikesView;
	private ImageView likeIcon;
	private ImageView dislikeIcon;

	public SentimentBar(Context context) {
		this(context, null);
	}

	public SentimentBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SentimentBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		// The layout is added as a child, so the findViewById calls below search inside it.
		View view = inflate(context, R.layout.sentiment_bar, null);
		addView(view);
		commentsView = (TextView) findViewById(R.id.comments_number);
		likesView = (TextView) findViewById(R.id.likes_number);
		dislikesView = (TextView) findViewById(R.id.dislikes_number);
		likeIcon = (ImageView) findViewById(R.id.icon_like);
		dislikeIcon = (ImageView) findViewById(R.id.icon_dislike);
	}

	private void updateSelection() {
		Sentiment.SentimentValue ownSentiment = getOwnSentiment();
		likeIcon.setSelected(ownSentiment == Sentiment.SentimentValue.LIKE);
		dislikeIcon.setSelected(ownSentiment == Sentiment.SentimentValue.DISLIKE);
	}

	public void refreshCommentCount(String objectId, int commentCount) {
		// Updates only the view, unlike onCommentCountChanged, which also writes the value back to
		// the model.
		if (getObjectId().equals(objectId)) {
			setCount(commentsView, commentCount);
		}
	}

	protected abstract SentimentValue getOwnSentiment();

	protected abstract void updateCommentCount(String commentValue);

	protected abstract void updateLikeCount(String likeValue);

	protected abstract void updateDislikeCount(String dislikeValue);

	protected abstract String getObjectId();

	protected abstract void submitSentiment(SentimentValue sentiment);

	protected abstract void removeSentiment();

	protected void bindButtons() {
		ReviewManager.getInstance().addCountListener(this);

		OnClickListener buttonSet = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SentimentValue ownSentiment = getOwnSentiment();
				SentimentValue newSentiment = null;

				switch (v.getId()) {
					// The like and dislike wrappers are the only views given this handler, so one
					// of these two cases always matches.
					case R.id.like_button_wrapper:
						newSentiment = Sentiment.SentimentValue.LIKE;
						break;
					case R.id.dislike_button_wrapper:
						newSentiment = Sentiment.SentimentValue.DISLIKE;
						break;
				}

				// tapping the current sentiment again removes it
				if (ownSentiment != null && newSentiment == ownSentiment) {
					removeSentiment();
				}
				else {
					submitSentiment(newSentiment);
				}
			}
		};

		findViewById(R.id.like_button_wrapper).setOnClickListener(buttonSet);
		findViewById(R.id.dislike_button_wrapper).setOnClickListener(buttonSet);
	}

	protected void setCounts(int commentCount, int likeCount, int dislikeCount) {
		setCount(commentsView, commentCount);
		setCount(likesView, likeCount);
		setCount(dislikesView, dislikeCount);
		updateSelection();
	}

	private void setCount(TextView yourView, int count) {
		yourView.setText(String.valueOf(count));
		// Zero or negative counts hide their number instead of showing "0".
		yourView.setVisibility(count > 0 ? VISIBLE : GONE);
	}

	@Override
	public void onCommentCountChanged(String objectId, int commentCount) {
		if (getObjectId().equals(objectId)) {
			updateCommentCount(String.valueOf(commentCount));
			setCount(commentsView, commentCount);
		}
	}

	@Override
	public void onLikesChanged(String objectId, int likeCount, int dislikeCount) {
		if (getObjectId().equals(objectId)) {
			updateLikeCount(String.valueOf(likeCount));
			updateDislikeCount(String.valueOf(dislikeCount));
			setCount(likesView, likeCount);
			setCount(dislikesView, dislikeCount);
			// Refreshing the selection here keeps the icons in line with the user's sentiment
			// after a like or dislike round trip.
			updateSelection();
		}
	}
}
