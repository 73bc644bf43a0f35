/*
 * Shows product reviews as cards, each with a source badge, reviewer, bulb rating, share button,
 * shortened body and a like/dislike sentiment bar. Binding wires every tap: the source badge opens
 * the review link, the reviewer opens their profile, and the body and comment button open the
 * review dialog on ProductDetailsActivity. Each bound sentiment bar is registered as a count
 * listener with ReviewManager and removed when its card leaves the window. addReviews and
 * replaceReviews change the constructor's list in place, so that list must be mutable and
 * non-null.
 */
package com.talbelio.itcher.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.fragments.ShareSheetFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.ReviewUtils;
import com.talbelio.itcher.views.widgets.ReviewSentimentBar;
import com.talbelio.itcher.views.widgets.SentimentBar;
import android.support.v4.content.ContextCompat;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewHolder> {

    /**
     * Keeps the inflated CardView so binding can look up its children.
     */
    public static class ReviewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;

        public ReviewHolder(CardView v) {
            super(v);
            cardView = v;
        }
    }

    private List<ExtendedReview> reviews;
    /**
     * Used for strings, colours, the share sheet and the review dialog; it is held strongly for
     * the adapter's lifetime.
     */
    private Activity activity;
    /**
     * The product being shown; passed to applyProductLinks and to the share intent alongside each
     * review's own product id.
     */
    private String productId;
    private String productName;


    public ReviewsAdapter(List<ExtendedReview> reviews, Activity activity, String productId, String productName) {
        this.reviews = reviews;
        this.activity = activity;
        this.productId = productId;
        this.productName = productName;
    }

    @Override
    public int getItemCount() {

        return (reviews != null) ? reviews.size() : 0;
    }

    /**
     * Pairs with the addCountListener call at the end of onBindViewHolder, so detached cards stop
     * getting count updates.
     */
    @Override
    public void onViewDetachedFromWindow(ReviewHolder holder) {


        // Don't bother listening anymore
        SentimentBar sentimentBar = (SentimentBar) holder.cardView.findViewById(R.id.review_slider_like_dislike_bar);
        if (sentimentBar != null) {
            ReviewManager.getInstance().removeCountListener(sentimentBar);
        }
    }

    public void addReviews(List<ExtendedReview> newReviews) {

        // New items go after the current end; e.g. with 10 reviews and 5 new ones, rows 10 to 14
        // are inserted.
        int startPosition = this.reviews.size();
        this.reviews.addAll(newReviews);

        notifyItemRangeInserted(startPosition, newReviews.size());
    }

    public void replaceReviews(List<ExtendedReview> newReviews) {

        // Clears and refills the same list rather than swapping it, keeping the reference shared
        // with the caller.
        this.reviews.clear();
        this.reviews.addAll(newReviews);

        notifyDataSetChanged();
    }

    @Override
    public ReviewsAdapter.ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_slider_item, parent, false);

        ReviewsAdapter.ReviewHolder vh = new ReviewsAdapter.ReviewHolder(cv);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ReviewsAdapter.ReviewHolder holder, int position) {

        final ExtendedReview review = reviews.get(position);

        final CardView cardView = holder.cardView;

        View reviewSourceView = cardView.findViewById(R.id.review_source);

        // Layouts without a source section skip the badge entirely.
        if (reviewSourceView != null) {

            ImageView reviewSourceLogoView = (ImageView) reviewSourceView.findViewById(R.id.review_source_logo);
            ImageView reviewSourceExtraImageView = (ImageView) reviewSourceView.findViewById(R.id.review_source_extra_image);

            if (review.getSource() != null && review.getSource().equals("rottenTomatoes")) {

                Picasso.with(reviewSourceLogoView.getContext()).load(R.drawable.logo_rt).into(reviewSourceLogoView);
                reviewSourceLogoView.setPadding(0, 0, 0, 0);

                // Rotten Tomatoes ratings above 3 show the whole icon and all others the
                // splattered one; e.g. 4 gives whole and 3 gives splattered. This branch reads the
                // user rating without a null check.
                Picasso.with(reviewSourceExtraImageView.getContext()).load(review.getUserRating().getValue() > 3 ? R.drawable.icon_rt_whole : R.drawable.icon_rt_splattered).into(reviewSourceExtraImageView);

                reviewSourceExtraImageView.setVisibility(View.VISIBLE);

                if (review.getReviewLink() != null) {

                    final Uri link = Uri.parse(review.getReviewLink());

                    reviewSourceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, link);

                            // The link opens only when some app can handle it, which avoids
                            // ActivityNotFoundException.
                            if (intent.resolveActivity(cardView.getContext().getPackageManager()) != null) {
                                cardView.getContext().startActivity(intent);
                            }
                        }
                    });

                } else {
                    // A recycled card may still carry the previous review's listener, so the
                    // listener is cleared and clicks are disabled.
                    reviewSourceView.setOnClickListener(null);
                    reviewSourceView.setClickable(false);
                }

            } else {
                reviewSourceView.setOnClickListener(null);
                reviewSourceView.setClickable(false);
                // Reviews from any other source, or with none, get the app's own logo and no extra
                // icon.
                reviewSourceLogoView.setImageResource(R.drawable.vd_logo_itcher_blue);
                reviewSourceExtraImageView.setVisibility(View.GONE);
            }
        }

        ImageView userImage = (ImageView) cardView.findViewById(R.id.review_user_image);
        ImageUtils.load(review.getUserProfilePicture(), userImage);

        TextView userName = (TextView) cardView.findViewById(R.id.review_user_name);
        userName.setText(review.getUserName());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("profile:userId", review.getUserId());

                String source = "";
                // Taps from any other view leave the tracking label empty.
                switch (v.getId()) {
                    case R.id.review_user_image:
                        source = "Review::Picture";
                        break;
                    case R.id.review_user_name:
                        source = "Review::Username";
                        break;
                }

                TrackingManager.getInstance().logEvent("SecondaryUI", "UserProfileLink", source);
                NavigationManager.getInstance().navigate(NavigationManager.Destination.PROFILE, bundle, true);
            }
        };

        userName.setOnClickListener(onClickListener);
        userImage.setOnClickListener(onClickListener);

        LinearLayout ratingLinearLayout = (LinearLayout) cardView.findViewById(R.id.review_average_rating);
        if (review.getUserRating() != null) {
            ratingLinearLayout.setVisibility(View.VISIBLE);
            ProductUtils.setRating(review.getUserRating().getValue(), ratingLinearLayout);
        } else {
            // INVISIBLE keeps the row's space, so the card layout does not shift between reviews
            // with and without a rating.
            ratingLinearLayout.setVisibility(View.INVISIBLE);
        }

        ImageButton shareButton = (ImageButton) cardView.findViewById(R.id.action_share);

        if (shareButton != null) {

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ShareSheetFragment shareSheetFragment = new ShareSheetFragment();

                    String productId = review.getProductId();
                    String reviewId = review.getReviewId();

                    // The review's own product id and the adapter's product id are both handed to
                    // ReviewUtils, together with the adapter's product name.
                    Intent shareIntent = ReviewUtils.createShareIntent(productId, productName, reviewId, ReviewsAdapter.this.productId, activity);
                    shareSheetFragment.setShareIntent(shareIntent);

                    // The sheet is shown and the share is logged only when the activity is an
                    // android.support.v7.app.AppCompatActivity; otherwise the tap does nothing.
                    if (activity instanceof android.support.v7.app.AppCompatActivity) {
                        shareSheetFragment.show(((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager(), "ShareSheetFragment");

                        TrackingManager.getInstance().logEvent("Share", "Review", review.getReviewId());
                    }

                }
            });

        }

        bindReviewBody(review, cardView);

        ReviewSentimentBar sentimentBarView = (ReviewSentimentBar) cardView.findViewById(R.id.review_slider_like_dislike_bar);
        sentimentBarView.setReview(review);

        View.OnClickListener commentClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activity instanceof ProductDetailsActivity) {
                    // The position is read at tap time instead of capturing the bound one, so it
                    // stays correct after inserts above; a card no longer in the adapter ignores
                    // the tap.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Review review = reviews.get(adapterPosition);

                    ((ProductDetailsActivity) activity).showReviewDialog(review);
                }
            }
        };

        View commentButtonWrapper = cardView.findViewById(R.id.comment_button_wrapper);
        View shortTextView = cardView.findViewById(R.id.review_short_body);

        commentButtonWrapper.setOnClickListener(commentClicked);
        shortTextView.setOnClickListener(commentClicked);

        // Register interest in updates
        SentimentBar sentimentBar = (SentimentBar) holder.cardView.findViewById(R.id.review_slider_like_dislike_bar);
        // Registered on every bind; onViewDetachedFromWindow removes it again.
        if (sentimentBar != null) {
            ReviewManager.getInstance().addCountListener(sentimentBar);
        }

    }

    private void bindReviewBody(ExtendedReview review, CardView cardView) {

        TextView reviewTextView = (TextView) cardView.findViewById(R.id.review_short_body);
        // The link colour is used both for product links and for the trailing label.
        int reviewTextColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.linkColor);

        String reviewNote = review.getReviewNote();
        // Html.fromHtml reduces the note's markup to plain text, so the 200-character limit counts
        // visible characters only.
        String reviewSource = Html.fromHtml(reviewNote).toString();

        // Required for the link spans added by applyProductLinks to respond to taps.
        reviewTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Text over 200 characters keeps its first 200 and gets the "more" label appended; e.g.
        // 250 characters become 200 plus the label, while exactly 200 stays whole.
        if (reviewSource.length() > 200) {
            reviewSource = reviewSource.substring(0, 200)  + activity.getString(R.string.label_more);

            SpannableStringBuilder s = ProductUtils.applyProductLinks(reviewSource, reviewTextColor, productId);
            // Colour the trailing "more" label
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity.getApplicationContext(), R.color.linkColor)), s.length() - 4, s.length(), 0);

            reviewTextView.setText(s);
        } else {
            reviewTextView.setText(ProductUtils.applyProductLinks(reviewSource, reviewTextColor, productId));
        }
    }
}
