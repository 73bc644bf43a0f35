/*
 * Binds a feed of products that other users rated or reviewed into cards in a RecyclerView. The
 * adapter keeps the caller's list object itself, and every mutator changes it in place before
 * sending the matching RecyclerView notification. onBindViewHolder hides each card's content
 * behind a cover and cross-fades to it once the avatar or background image request finishes. Click
 * handlers read the holder's live adapter position and forward the matching user, product or
 * review to the listener set through setListener. After destroy the list is null and the item
 * count reads 0.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.RatingManager.Rating;
import com.talbelio.itcher.models.feeds.ExtendedFeedProduct;
import com.talbelio.itcher.models.media.PrimaryImages;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.products.FeedProduct;
import com.talbelio.itcher.models.products.Product;
import com.talbelio.itcher.models.social.SocialUser;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class NewsListingAdapter extends RecyclerView.Adapter<NewsListingAdapter.NewsItemViewHolder> {

    /**
     * Receives user, product and review taps; it is set only through setListener and is set to
     * null by destroy.
     */
    private NewsListingListener listener;
    /**
     * The caller's list object itself, not a copy, so replaceItems, appendItems, clearItems and
     * destroy also change the list the caller passed in.
     */
    private List<ExtendedFeedProduct> products;

    /**
     * Keeps the inflated card so binding can look up its child views by id.
     */
    public static class NewsItemViewHolder extends RecyclerView.ViewHolder {
        private CardView card;

        public NewsItemViewHolder(CardView item) {
            super(item);
            this.card = item;
        }
    }

    /**
     * A null argument becomes an empty list, so the mutators can call methods on products straight
     * after construction.
     */
    public NewsListingAdapter(List<ExtendedFeedProduct> products){
        this.products = products != null ? products : new ArrayList<>();
    }

    /**
     * Copies the new items into the existing list instead of swapping the reference, so the list
     * stays the one shared with the caller; the whole view is then refreshed.
     */
    public void replaceItems(List<ExtendedFeedProduct> products) {
        this.products.clear();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    /**
     * The old size is the index of the first new row; for example, 10 existing items plus 5
     * appended are reported as 5 rows inserted at positions 10 to 14.
     */
    public void appendItems(List<ExtendedFeedProduct> products) {
        int itemCount = this.products.size();
        this.products.addAll(products);
        notifyItemRangeInserted(itemCount, products.size());
    }

    /**
     * Empties the list in place without sending a change notification.
     */
    public void clearItems() {
        if(products != null) {
            products.clear();
        }
    }

    @Override
    public NewsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the returned view itself.
        final CardView card = (CardView)LayoutInflater.from(parent.getContext()).inflate(R.layout.news_listing_item, parent, false);

        return new NewsItemViewHolder(card);
    }

    @Override
    public void onBindViewHolder(NewsItemViewHolder holder, final int position) {
        // Kept so the click listeners can ask for the holder's position when the click happens
        // rather than the position captured at bind time.
        final NewsItemViewHolder finalHolder = holder;

        ExtendedFeedProduct extendedProduct = products.get(position);
        final SocialUser user = extendedProduct.getUser();
        final FeedProduct product = extendedProduct.getProduct();
        // A feed entry without both user and product is skipped, and the card keeps whatever it
        // showed for the item it was last bound to.
        if(user == null || product == null) {
            Log.d("NewsListingAdapter", "Cannot configure feed item with user and/or product not defined, or with null parent context ref");
            return;
        }

        final FrameLayout card = holder.card;
        Context context = card.getContext();

        final View wrapper = card.findViewById(R.id.news_listing_item_wrapper);
        // Cards are recycled, so the content is hidden and the cover restored on every bind; the
        // image callbacks below later cross-fade from cover to wrapper.
        wrapper.setVisibility(View.INVISIBLE);

        // cover view (shown until image is loaded)
        View cover = card.findViewById(R.id.news_listing_item_cover);
        final View finalCover = cover;
        cover.setAlpha(1);
        cover.setVisibility(View.VISIBLE);

        ImageView avatar = (ImageView)card.findViewById(R.id.feed_user_avatar);

        TextView userRatingVerb = (TextView)card.findViewById(R.id.feed_user_rating_verb);
        // Fills the string resource with the user's name and the verb for their rating value,
        // looked up through Rating.fromValue.
        String verb = String.format(userRatingVerb.getResources().getString(R.string.placeholder_user_sentiment), user.getName(), Rating.fromValue(product.getUserRating()).getVerb(context));
        userRatingVerb.setText(verb);

        LinearLayout userRatingLayout = (LinearLayout)card.findViewById(R.id.feed_user_rating);
        ProductUtils.setRating(product.getUserRating(), userRatingLayout, false);

        // The cross-fade runs whether the avatar loads or not, so a failed avatar still shows the
        // card.
        ImageUtils.load(user.getUserProfilePicture(), avatar, new ImageUtils.LoadCallback() {
            @Override
            public void onResult(boolean success) {
                ProductUtils.crossFadeViews(finalCover, wrapper);
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time because rows can shift after binding; bounds
                // are checked since it can be NO_POSITION, which is -1.
                final int pos = finalHolder.getAdapterPosition();
                if(products != null && pos >= 0 && products.size() > pos) {
                    ExtendedFeedProduct extendedFeedProduct = products.get(pos);
                    listener.onUserClick(extendedFeedProduct.getUser());
                }
                TrackingManager.getInstance().logEvent("SecondaryUI", "UserProfileLink", "Review::Picture");
            }
        });

        TextView reviewText = (TextView)card.findViewById(R.id.feed_user_review);
        Button reviewButton = (Button)card.findViewById(R.id.feed_user_review_button);

        // The review text and its button appear only when the product has a review, and both are
        // set to GONE otherwise so a recycled card does not show an earlier item's review.
        if(product.getUserReview() != null) {
            int color = android.support.v4.content.ContextCompat.getColor(context, R.color.linkColor);
            reviewText.setText(ProductUtils.applyProductLinks(product.getUserReview().getReviewNote(), color, product.getRootCategoryId()));

            reviewText.setVisibility(View.VISIBLE);
            reviewButton.setVisibility(View.VISIBLE);
            reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = finalHolder.getAdapterPosition();
                    if(products == null || pos < 0 || pos >= products.size()) {
                        return;
                    }
                    ExtendedFeedProduct extendedFeedProduct = products.get(pos);

                    SocialUser user = extendedFeedProduct.getUser();
                    FeedProduct product = extendedFeedProduct.getProduct();
                    ExtendedReview extendedReview = product.getUserReview();
                    // Before the review is handed on, it is annotated with the reviewer's id, name
                    // and picture, the rating as a string and the product id.
                    extendedReview.annotateEmptyFields(user.getUserId(),
                            user.getName(),
                            user.getUserProfilePicture(),
                            String.valueOf(product.getUserRating()),
                            product.getProductId());

                    listener.onReviewClick(extendedReview,
                            product.getProductName(),
                            product.getRootCategoryId());
                }
            });
        }
        else {
            reviewText.setVisibility(View.GONE);
            reviewButton.setVisibility(View.GONE);
        }

        final ImageView insetImage = (ImageView)card.findViewById(R.id.product_listing_inset_image);
        final ImageView backImage = (ImageView)card.findViewById(R.id.product_listing_background_image);

        PrimaryImages productImages = product.getImages();

        // The background request size is the card size divided by 1.4; a card 1080 px wide and a
        // height dimension of 280 px give 771 by 200. Before the card is laid out its width reads
        // 0.
        int landscapeWidth = (int)Math.round(card.getWidth() / 1.4);
        int landscapeHeight = (int)Math.round(Math.round(context.getResources().getDimension(R.dimen.product_listing_background_image_height)) / 1.4);
        ImageUtils.ImageSelection bestLandscapeImage = ImageUtils.selectImage(productImages, ImageUtils.ImageStyle.BACKGROUND, new DisplayUtils.Size(landscapeWidth, landscapeHeight));
        final int landscapePlaceholder = ImageUtils.getPlaceholder(product.getRootCategoryId(), ImageUtils.Orientation.LANDSCAPE);

        // The inset image is selected against the inset width and height dimensions, rounded to
        // whole pixels.
        ImageUtils.ImageSelection bestPortraitImage = ImageUtils.selectImage(productImages, ImageUtils.ImageStyle.INSET,
                new DisplayUtils.Size(Math.round(context.getResources().getDimension(R.dimen.product_listing_inset_image_width)), Math.round(context.getResources().getDimension(R.dimen.product_listing_inset_image_height))));
        final int portraitPlaceholder = ImageUtils.getPlaceholder(product.getRootCategoryId(), ImageUtils.Orientation.PORTRAIT);

        // Only the background load's outcome drives the cross-fade here; on error the category's
        // landscape placeholder is loaded instead and the card is still revealed.
        if(bestLandscapeImage.url != null) {
            com.squareup.picasso.RequestCreator backRequest = com.squareup.picasso.Picasso.with(backImage.getContext()).load(bestLandscapeImage.url);
            backRequest.noFade();
            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the bitmap
            // memory at the cost of alpha.
            backRequest.config(Bitmap.Config.RGB_565);
            backRequest.into(backImage, new com.squareup.picasso.Callback() {
                // image loaded
                @Override
                public void onSuccess() {
                    ProductUtils.crossFadeViews(finalCover, wrapper);
                }

                // image failed: show the category placeholder instead
                @Override
                public void onError() {
                    com.squareup.picasso.Picasso.with(backImage.getContext()).load(landscapePlaceholder).into(backImage);
                    ProductUtils.crossFadeViews(finalCover, wrapper);
                }
            });
        }
        else {
            // With no image URL, the placeholder is resized to the size returned by selectImage
            // and the card is revealed at once, without waiting for a load.
            com.squareup.picasso.RequestCreator backRequest = com.squareup.picasso.Picasso.with(backImage.getContext()).load(landscapePlaceholder);
            backRequest.resize(bestLandscapeImage.size.width, bestLandscapeImage.size.height);
            backRequest.into(backImage);
            ProductUtils.crossFadeViews(finalCover, wrapper);

            Log.d("NewsListingAdapter", "landscape image for product " + product.getProductId() + "was null");
        }

        // The inset load has no callback, so it never affects when the cover fades.
        if(bestPortraitImage.url != null) {
            com.squareup.picasso.RequestCreator insetRequest = com.squareup.picasso.Picasso.with(insetImage.getContext()).load(bestPortraitImage.url);
            insetRequest.config(Bitmap.Config.RGB_565);
            insetRequest.noFade();
            insetRequest.into(insetImage);
        }
        else {
            com.squareup.picasso.RequestCreator insetRequest = com.squareup.picasso.Picasso.with(insetImage.getContext()).load(portraitPlaceholder);
            insetRequest.resize(bestPortraitImage.size.width, bestPortraitImage.size.height);
            insetRequest.centerCrop();
            insetRequest.into(insetImage);

            Log.d("NewsListingAdapter", "inset image for product " + product.getProductId() + "was null");
        }

        TextView header = (TextView)card.findViewById(R.id.product_listing_header);
        FontUtils.applyFont(header, "fonts/RigoBold.ttf");
        header.setText(product.getProductName());

        TextView secondaryInfo = (TextView)card.findViewById(R.id.product_listing_secondary_info);
        // The secondary-info view may be absent from the layout, and then it is skipped.
        if (secondaryInfo != null) {
            Date releaseDate = product.getReleaseDate();
            if (releaseDate != null) {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(releaseDate);

                // Only the year of the release date is shown, taken from a calendar in the default
                // time zone.
                secondaryInfo.setText(String.valueOf(cal.get(Calendar.YEAR)));
                secondaryInfo.setVisibility(View.VISIBLE);
            }
            else {
                secondaryInfo.setVisibility(View.GONE);
            }
        }

        ViewGroup counters = (ViewGroup)card.findViewById(R.id.product_listing_counters);
        ProductUtils.setRatingAndReviewCounts(product.getProductNumRatings(), product.getProductNumReviews(), counters);

        ViewGroup averageRating = (ViewGroup)card.findViewById(R.id.product_listing_item_average_rating);
        ProductUtils.setRating(product.getProductAverageRating(), averageRating, R.color.white);

        ViewGroup badges = (ViewGroup)card.findViewById(R.id.product_listing_category_badges);
        ProductUtils.showCategoryBadge(product.getRootCategoryId(), badges);

        TextView catLabel = (TextView)card.findViewById(R.id.product_listing_subcategories);
        catLabel.setText(ProductUtils.joinCategoryNames(product.getCategories(), 2));

        View topContainer = card.findViewById(R.id.product_listing_inner_container);
        // Tapping the upper container sends the product at the current adapter position to the
        // listener.
        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int pos = finalHolder.getAdapterPosition();
                if(products != null && pos >= 0 && products.size() > pos) {
                    ExtendedFeedProduct extendedFeedProduct = products.get(pos);
                    listener.onProductClick(extendedFeedProduct.getProduct());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 after destroy has set the list to null.
        return products != null ? products.size() : 0;
    }

    /**
     * Clears the shared list, drops the reference and detaches the listener.
     */
    public void destroy() {
        if(products != null) {
            products.clear();
            products = null;
        }
        listener = null;
    }

    /**
     * Callbacks for taps on a card's avatar, product area and review button.
     */
    public interface NewsListingListener {
        void onUserClick(SocialUser user);
        void onProductClick(Product feedProduct);
        void onReviewClick(ExtendedReview review, String productName, String productRootCategoryId);
    }

    /**
     * Must be called before any card is tapped, because the click handlers call the listener
     * without a null check.
     */
    public void setListener(NewsListingListener listener) {
        this.listener = listener;
    }
}
