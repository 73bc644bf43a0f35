/*
 * Static helpers for product screens: rating bulbs, share paths, link and size markup in text,
 * commerce provider lookup and launch, date formatting, simple animations and video playback. The
 * one shared mutable state is the queue of recommended product ids. queueRecommendedPixel fills
 * it, and firePendingRecommendationPixels drains it in one request each time ten ids build up.
 * Several helpers rely on the CategoryManager, UserManager, NavigationManager and TrackingManager
 * singletons, and some catch IllegalStateException where those may not be initialised. The text
 * helpers rewrite a SpannableStringBuilder and finish by trimming leading and trailing newlines.
 */
package com.talbelio.itcher.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.FullScreenYouTubeActivity;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.decorations.ProductLinkSpan;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.categories.ProductCategory;
import com.talbelio.itcher.models.ecommerce.ECommerceProvider;
import com.talbelio.itcher.models.ecommerce.ProductECommerceProvider;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.responses.ResResult;

import java.io.IOException;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductUtils {

    private static final String LOG_TAG = "ProductUtils";

    /**
     * Matches tags of the form [iLink name='...' id='...'], ignoring case. It captures the display
     * name non-greedily and an id of zero or more digits.
     */
    private static final Pattern PRODUCT_LINK_PATTERN =
            Pattern.compile("\\[iLink name='(.*?)'\\s+id='(\\d*)'\\]", Pattern.CASE_INSENSITIVE);

    private static final Pattern markupPattern =
            Pattern.compile("", Pattern.CASE_INSENSITIVE);

    /**
     * Product ids waiting to be reported. queueRecommendedPixel fills it and
     * firePendingRecommendationPixels empties it.
     */
    private static Vector<String> pendingProductIds = new Vector<>();

    public static void firePendingRecommendationPixels() {

        try {
            // Joins the queued ids with commas and no trailing comma, so a, b and c become
            // "a,b,c".
            final StringBuilder ids = new StringBuilder(pendingProductIds.size());
            for (int i = 0; i < pendingProductIds.size(); i++) {
                ids.append(pendingProductIds.get(i));
                if (i < pendingProductIds.size() - 1)
                    ids.append(",");
            }
            // The queue is emptied before the request is made, so these ids are not queued again
            // if the call fails or throws.
            pendingProductIds.clear();
            // Sends the ids for the current user asynchronously; both callbacks only log the
            // outcome.
            ApiClients.getMainApi().postRecommendedProductPixels(UserManager.getInstance().getOwnUserId(), ids.toString(), new Callback<ResResult>() {

                @Override
                public void success(ResResult resResult, Response response) {
                    Log.d(LOG_TAG, "Fired recs pixel for " + ids.toString() +
                            (resResult.isSuccess() ? " successfully" : " unsuccessfully"));
                }

                @Override
                public void failure(RetrofitError error) {

                    Log.d(LOG_TAG, "Failed to fire recs pixels for " + ids.toString());
                }
            });
        } catch (IllegalStateException ex) {
            Log.d(LOG_TAG, "Cannot fire recommendations product pixel due to UserManager not being initialized");
        }
    }

    /**
     * The shorter overloads all delegate to the four-argument form. They default to no colour
     * override and a shown average.
     */
    public static void setRating(double rating, ViewGroup ratingBadgesContainer) {
        setRating(rating, ratingBadgesContainer, null, false);
    }

    public static void setRating(double rating, ViewGroup ratingBadgesContainer, Integer textColorId) {
        setRating(rating, ratingBadgesContainer, textColorId, false);
    }

    public static void setRating(double rating, ViewGroup ratingBadgesContainer, boolean hideNumericAverage)  {
        setRating(rating, ratingBadgesContainer, null, hideNumericAverage);
    }


    /**
     * Fills each ImageView child with an on, partial or off bulb for its slot, then writes the
     * average into the numeric_average_rating TextView if there is one. Child index i stands for
     * the range i to i+1 of the rating and counts all children, so a non-image child still uses up
     * a slot.
     */
    public static void setRating(double rating, ViewGroup ratingBadgesContainer, Integer numericAverageTextColorId, boolean hideNumericAverage) {

        Context context = ratingBadgesContainer.getContext();
        Drawable positive = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.vd_icon_bulb_selected);
        Drawable negative = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.vd_icon_bulb_unselected);

        // NaN is treated as no rating, so every bulb shows off and the average reads not
        // available.
        if (Double.isNaN(rating))
            rating = 0;

        // If either drawable fails to load, nothing in the container changes, including the
        // numeric average.
        if (positive != null && negative != null) {
            int visibility = View.VISIBLE;
            for (int i = 0; i < ratingBadgesContainer.getChildCount(); i++) {
                View v = ratingBadgesContainer.getChildAt(i);
                if (v instanceof ImageView) {
                    ImageView iv = (ImageView) v;
                    // Example: a rating of 3.6 over five bulbs gives 3.6, 2.6 and 1.6 (full), 0.6
                    // (partial) and -0.4 (off).
                    double currentRating = rating - i;
                    if (currentRating >= 1) {
                        iv.setImageDrawable(positive);
                    } else if (currentRating > 0) {
                        // Truncates, so 0.6 becomes 60. Only values strictly between 0 and 1 reach
                        // here, so percent is at most 99 before the floor is applied.
                        int percent = Double.valueOf((currentRating) * 100).intValue();
                        
                        // minimum visible should be 25% for a bulb to be considered on
                        if (percent < 25)
                            percent = 25;

                        // Draws the left part of the on bulb over the off bulb, so the bulb looks
                        // filled from the left. FIT_START keeps the image aligned to the start of
                        // the view.
                        Bitmap bitmap = blendBitmaps(positive, negative, percent);
                        iv.setImageBitmap(bitmap);
                        iv.setScaleType(ImageView.ScaleType.FIT_START);
                    } else {
                        iv.setImageDrawable(negative);
                    }
                }

            }

            TextView numericAverage = (TextView) ratingBadgesContainer.findViewById(R.id.numeric_average_rating);
            if (numericAverage != null) {
                if (hideNumericAverage == false) {
                    if (rating > 0) {
                        // Rounds up and shows one or two decimals: 3.612 shows as 3.62, and 4.0
                        // shows as 4.0.
                        DecimalFormat formatter = new DecimalFormat("0.0#");
                        formatter.setRoundingMode(RoundingMode.CEILING);
                        numericAverage.setText(formatter.format(rating));
                    } else {
                        // A zero or negative rating shows the not-available label instead of a
                        // number.
                        numericAverage.setText(R.string.label_not_available);
                    }

                    if (numericAverageTextColorId != null) {
                        numericAverage.setTextColor(android.support.v4.content.ContextCompat.getColor(ratingBadgesContainer.getContext(), numericAverageTextColorId));
                    }
                }
                // Applied even when the text was not updated, so hideNumericAverage alone decides
                // between GONE and VISIBLE.
                numericAverage.setVisibility(hideNumericAverage ? View.GONE : visibility);
            }
        }
    }

    /**
     * Returns null in three cases: any argument is null, the category manager instance is null, or
     * it throws IllegalStateException before root categories load. An unknown category still
     * returns the root prefix followed by an empty path.
     */
    public static String buildProductShareUrl(String rootCategoryId, String productId, String productTitle) {
        try {
            if (CategoryManager.getInstance() != null &&
                    rootCategoryId != null &&
                    productId != null &&
                    productTitle != null) {
                return "https://www.catalog.example/" + buildProductPath(rootCategoryId, productId, productTitle);
            }
        } catch (IllegalStateException ex) {
            Log.d(LOG_TAG, "Cannot build product share url before root categories are loaded");
        }
        return null;
    }

    /**
     * Returns the app name of the first provider for the root category whose name matches ignoring
     * case, or null when none matches.
     */
    private static String findProviderAppName(String providerName, String rootCategoryId) {
        String providerAppName = null;
        for (ECommerceProvider provider : CategoryManager.getInstance().findProviders(rootCategoryId)) {
            if (provider.getProviderName().equalsIgnoreCase(providerName)) {
                providerAppName = provider.getProviderAppName();
                break;
            }
        }
        return providerAppName;
    }

    /**
     * Null ids are ignored. Reaching ten queued ids sends the whole batch at once.
     */
    public static void queueRecommendedPixel(String productId) {
        if (productId != null) {
            pendingProductIds.add(productId);
            if (pendingProductIds.size() >= 10)
                ProductUtils.firePendingRecommendationPixels();
        }
    }

    /**
     * Tags the shown badge so the next call can find and hide it without knowing its category. For
     * an unknown category or a missing view, the previous badge is still hidden and no new one is
     * shown.
     */
    public static void showCategoryBadge(String rootCategoryId, ViewGroup parent) {
        View previousCategoryBadge = parent.findViewWithTag("visible_category_badge");

        if (previousCategoryBadge != null) {
            previousCategoryBadge.setVisibility(View.GONE);
            previousCategoryBadge.setTag(null);
        }

        View newVisibleCategoryBadge = null;
        CategoryManager.CategoryDescriptor categoryDescriptor =
                CategoryManager.getInstance().getCategory(rootCategoryId);

        if (categoryDescriptor != null) {
            newVisibleCategoryBadge = parent.findViewById(categoryDescriptor.badgeId);
        } else {
            Log.d(LOG_TAG, "Unrecognized root category id: " + rootCategoryId);
        }

        if (newVisibleCategoryBadge != null) {
            newVisibleCategoryBadge.setVisibility(View.VISIBLE);
            newVisibleCategoryBadge.setTag("visible_category_badge");
        }
    }

    /**
     * Example: names A, B and C with maxCategories 2 give "A | B"; a zero or negative limit gives
     * an empty string.
     */
    public static String joinCategoryNames(List<ProductCategory> categories, int maxCategories) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, length = Math.min(maxCategories, categories.size()); i < length; i++) {
            if (i > 0)
                builder.append(" | ");
            builder.append(categories.get(i).getCategoryName());
        }
        return builder.toString();
    }

    /**
     * A count view missing from the container is skipped, so a container may hold only one of the
     * two.
     */
    public static void setRatingAndReviewCounts(int ratingCount, int reviewCount,
                                         ViewGroup ratingInfoContainer) {

        TextView ratingCountContainer = (TextView)ratingInfoContainer
                .findViewById(R.id.rating_count);

        TextView reviewCountContainer = (TextView)ratingInfoContainer
                .findViewById(R.id.review_count);

        if (ratingCountContainer != null) {
            ratingCountContainer.setText(String.valueOf(ratingCount));
        }

        if (reviewCountContainer != null) {
            reviewCountContainer.setText(String.valueOf(reviewCount));
        }
    }

    /**
     * Attempts to parse authors given either as a String (plain or a JSON list) or as a
     * List<String>
     * @return authors in plain text or null
     */
    public static String parseAuthors(Object description) {
        String authors = null;

        if (description instanceof String) {
            String descriptionString = (String)description;
            try {
                // A JSON array such as ["A","B"] becomes "A, B". Any parse failure, including a
                // plain name, falls back to the string as given.
                ObjectMapper mapper = new ObjectMapper();
                List<String> jsonAuthors = mapper.readValue(
                        descriptionString,
                        new TypeReference<List<String>>() {});

                authors = StringUtils.join(jsonAuthors, ", ");
            } catch (IOException ex) {
                authors = descriptionString;
            }
        } else if (description instanceof List) {
            try {
                List<String> authorsList = (List<String>)description;
                authors = StringUtils.join(authorsList, ", ");
            } catch (ClassCastException ex) {
                Log.d(LOG_TAG, "Not expected format for author: " + description);
            }
        }

        // Any type other than String or List, including null, leaves the result null.
        return authors;
    }

    /**
     * Replaces each link tag with its name and covers that name with a ProductLinkSpan carrying
     * the id, category and colour. Example: "see [iLink name='X' id='12'] now" becomes "see X
     * now", with X linked to id 12.
     */
    public static SpannableStringBuilder applyProductLinks(CharSequence textWithLinks, int textColor, String productCategory) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textWithLinks);

        if (!TextUtils.isEmpty(builder)) {
            Matcher matcher = PRODUCT_LINK_PATTERN.matcher(builder);

            while (matcher.find()) {
                String linkName = matcher.group(1);
                String productId = matcher.group(2);

                // start() still returns the old match position, which is where the name now
                // begins.
                builder.replace(matcher.start(), matcher.end(), linkName);
                builder.setSpan(new ProductLinkSpan(linkName, productId, productCategory, textColor),
                        matcher.start(), matcher.start() + linkName.length(), 0);
                // The text has changed length, so a fresh matcher rescans from the beginning. Each
                // pass removes one tag, so the loop ends.
                matcher =  PRODUCT_LINK_PATTERN.matcher(builder);
            }
        }

        return trimNewlines(builder);
    }

    /**
     * Uses the same replace-and-span loop as applyProductLinks and enlarges each first-group text
     * by 1.3 times. The loop also requires the pattern to have at least one capture group.
     */
    public static SpannableStringBuilder applyRelativeSizeMarkup(Spanned text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        if (!TextUtils.isEmpty(builder)) {
            Matcher matcher = markupPattern.matcher(builder);

            while (matcher.find() && matcher.groupCount() > 0) {
                final String cleanText = matcher.group(1);
                builder.replace(matcher.start(), matcher.end(), cleanText);
                builder.setSpan(new RelativeSizeSpan(1.3f), matcher.start(), matcher.start() + cleanText.length(), 0);
                matcher = markupPattern.matcher(builder);
            }
        }

        return trimNewlines(builder);
    }

    /**
     * Counts newlines at each end and deletes them from the builder, keeping spans on the rest.
     * Example: "\n\nab\n" has two leading and one trailing newline and becomes "ab"; text made
     * only of newlines becomes empty.
     */
    private static SpannableStringBuilder trimNewlines(SpannableStringBuilder text) {
        if (!TextUtils.isEmpty(text)) {
            String s = text.toString();
            int length = s.length();
            int counterStart = 0;
            while (length > 0 && s.startsWith("\n")) {
                counterStart++;
                s = s.substring(1);
            }

            int counterEnd = 0;
            while (s.length() > 0 && s.endsWith("\n")) {
                counterEnd++;
                s = s.substring(0, s.length() - 1);
            }

            // The second delete reads the length after the first delete, so each count is removed
            // from its own end.
            text = text.delete(0, counterStart).delete(text.length() - counterEnd, text.length());
        }

        return text;
    }

    /**
     * Returns an empty string for a null date; the numeric day/month/year pattern uses the default
     * locale.
     */
    public static String formatDate(Date date) {
        String result = "";

        if (date != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                result = formatter.format(date);
            } catch (IllegalArgumentException ex) {
                Log.d(LOG_TAG, "Invalid date format: " + date);
            }
        }

        return result;
    }

    /**
     * Like the one-argument form, but writes an abbreviated month name, then day and year, in the
     * given locale.
     */
    public static String formatDate(Date date, Locale locale) {
        String result = "";

        if (date != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", locale);
                result = formatter.format(date);
            } catch (IllegalArgumentException ex) {
                Log.d(LOG_TAG, "Invalid date format: " + date);
            }
        }

        return result;
    }

    /**
     * Builds the partial bulb by copying the left percent of the positive image's width and
     * drawing it over a bitmap of the negative one. Example: a 48 px wide image at 60 percent
     * keeps 28 px. The height comes from the positive image.
     */
    private static Bitmap blendBitmaps(Drawable positive, Drawable negative, int percent){

        Bitmap bitmapDst       = drawableToBitmap(negative);
        Canvas canvasDst       = new Canvas(bitmapDst);

        Bitmap bitmapSrc       = drawableToBitmap(positive);
        int width = bitmapSrc.getWidth()*percent/100;
        int height = bitmapSrc.getHeight();

        bitmapSrc = Bitmap.createBitmap(bitmapSrc, 0,0,width,height);
        Rect src = new Rect(0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight());
        Rect dst = new Rect(0,0,width,height);

        canvasDst.drawBitmap(bitmapSrc,   src, dst, null);

        return bitmapDst;
    }

    /**
     * Rasterises at the drawable's intrinsic size into an ARGB_8888 bitmap, so the drawable must
     * report an intrinsic width and height.
     */
    private static Bitmap drawableToBitmap (Drawable d){

        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Sets the view's layout height on each frame and requests layout. willChangeBounds tells the
     * framework that the view's bounds change.
     */
    public static class HeightAnimation extends Animation {

        View view;
        int startHeight;
        final int heightDelta;

        public HeightAnimation(View view, int startHeight, int heightDelta) {
            this.view = view;
            this.startHeight = startHeight;
            this.heightDelta = heightDelta;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: a start of 100 and a delta of 50 at interpolated time 0.5 give 125; a
            // negative delta shrinks the view.
            int applyHeight = (int)(startHeight + heightDelta * interpolatedTime);
            view.getLayoutParams().height = applyHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Builds "category/title-id" from the lowercased root category name, mapping games and tv
     * shows to hyphenated forms. An unknown category returns an empty string.
     */
    private static String buildProductPath(String rootCategoryId, String productId, String productTitle) {
        String path = "";

        CategoryManager.CategoryDescriptor categoryDescriptor =
                CategoryManager.getInstance().getCategory(rootCategoryId);
        if (categoryDescriptor != null) {
            String rootCategoryName = categoryDescriptor.category.getCategoryName().toLowerCase();

            if (rootCategoryName.equals("games")) {
                rootCategoryName = "video-games";
            } else if (rootCategoryName.equals("tv shows")) {
                rootCategoryName = "tv-shows";
            }

            String productTitlePart = productTitle.replaceAll("", "-");
            productTitlePart = productTitlePart.replaceAll("", "-");
            // Strips trailing hyphens, so "halo-" becomes "halo" and the path ends in "halo-42"
            // for id 42.
            productTitlePart = productTitlePart.replaceAll("-+$","");

            path = rootCategoryName + "/" + productTitlePart + "-" + productId;
        } else {
            Log.d(LOG_TAG, "Product attributes: unrecognized root category id " + rootCategoryId);
        }

        return path;
    }

    /**
     * Packs review and product data under fixed keys. The receiver must read the same keys, and
     * the review must be Serializable.
     */
    public static Bundle createReviewBundle(Review review, String productId, String productName, String rootCategoryId) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("review", review);
        bundle.putString("product_id", productId);
        bundle.putString("product_title", productName);
        bundle.putString("root_category_id", rootCategoryId);

        return bundle;
    }

    /**
     * Looks up a provider group map in a two-level map keyed first by the category argument and
     * then by group name. Returns null when the map is null or empty, the category is null, or no
     * entry has the group.
     */
    public static Map<String,List<ProductECommerceProvider>> findProviderGroup(String category,
                                                Map<String, Map<String, Map<String, List<ProductECommerceProvider>>>> providersPerLanguage,
                                                String providersGroup) {
        Map<String,List<ProductECommerceProvider>> providers = null;

        if (providersPerLanguage != null && providersPerLanguage.size() > 0 &&
                category != null) {
            // only the buy group falls back to other entries when the given one lacks it
            switch (providersGroup) {
                case "Buy it on":
                    if (providersPerLanguage.containsKey(category) &&
                            providersPerLanguage.get(category).size() > 0 &&
                            providersPerLanguage.get(category).containsKey(providersGroup)) {
                        providers = providersPerLanguage.get(category).get(providersGroup);
                    } else if (providersPerLanguage.containsKey("") &&
                            providersPerLanguage.get("").size() > 0 &&
                            providersPerLanguage.get("").containsKey(providersGroup)) {
                        providers = providersPerLanguage.get("").get(providersGroup);
                    } else if (providersPerLanguage.containsKey("") &&
                            providersPerLanguage.get("").size() > 0 &&
                            providersPerLanguage.get("").containsKey(providersGroup)) {
                        providers = providersPerLanguage.get("").get(providersGroup);
                    } else {
                        // As a last resort, scans entries in the map's own iteration order and
                        // takes the first one that holds the group.
                        for (String languageCode : providersPerLanguage.keySet()) {
                            if (providersPerLanguage.get(languageCode).size() > 0 &&
                                    providersPerLanguage.get(languageCode).containsKey(providersGroup)) {
                                providers = providersPerLanguage.get(languageCode).get(providersGroup);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    // Groups other than the buy group use only the exact category entry.
                    if (providersPerLanguage.containsKey(category) &&
                            providersPerLanguage.get(category).size() > 0 &&
                            providersPerLanguage.get(category).containsKey(providersGroup)) {
                        providers = providersPerLanguage.get(category).get(providersGroup);
                    }
            }
        }

        return providers;
    }

    /**
     * Does nothing when the provider has no link. Any exception from parsing, tracking or
     * launching, including no matching activity, falls back to opening the provider's app name as
     * a URI. The no-app toast appears when that name is missing or cannot be opened.
     */
    public static void openProductLink(ProductECommerceProvider provider, Context context, String productCategory, String categoryId) {
        if (provider.getProductLink() != null) {
            Intent openProductLinkIntent = new Intent(Intent.ACTION_VIEW);
            try {
                openProductLinkIntent.setData(Uri.parse(provider.getProductLink()));
                // Tracking runs before the launch and logs only if the intent resolves, so a
                // failed launch can still be logged.
                trackProviderClick(openProductLinkIntent, provider.getProductLink(), context, productCategory);
                context.startActivity(openProductLinkIntent);
            } catch (Exception ex) {
                String providerAppName = findProviderAppName(provider.getProviderName(), categoryId);
                if (providerAppName != null) {
                    openProductLinkIntent.setData(Uri.parse(providerAppName));
                    try {
                        context.startActivity(openProductLinkIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, R.string.ecommerce_no_app, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.ecommerce_no_app, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns null for a null URL. The button is inflated without a parent, so the caller must add
     * it to a layout. Its image loads asynchronously and is scaled to fit inside the button
     * dimensions.
     */
    public static View createProviderButton(URL imageLocation, Context context) {
        View viewProvider = null;
        if (imageLocation != null) {
            viewProvider = LayoutInflater.from(context)
                    .inflate(R.layout.ecommerce_provider_button, null);
            if (viewProvider != null) {
                ImageButton imageview = (ImageButton) viewProvider.findViewById(R.id.ecommerce_provider_image);
                RequestCreator provider = Picasso.with(imageview.getContext()).load(imageLocation.toString());
                provider.resize(
                        imageview.getResources().getDimensionPixelSize(R.dimen.ecommerce_provider_button_width),
                        imageview.getResources().getDimensionPixelSize(R.dimen.ecommerce_provider_button_height)
                );
                provider.centerInside();
                provider.into(imageview);
            }
        }

        return viewProvider;
    }

    /**
     * Logs a click only when some activity can handle the intent and the context is a
     * ProductDetailsActivity with product id, name and root category all set.
     */
    private static void trackProviderClick(Intent openProductLinkIntent, String productLink,
                                           Context context, String productCategory) {
        if (openProductLinkIntent.resolveActivity(context.getPackageManager()) != null) {
            if (context instanceof ProductDetailsActivity) {
                ProductAttributes productAttributes = ((ProductDetailsActivity)context).getProductAttributes();
                if (productAttributes != null &&
                        productAttributes.getProductId() != null &&
                        productAttributes.getProductName() != null &&
                        productAttributes.getRootCategoryId() != null) {

                    String actionDescription = productAttributes.getProductId() + " - " + productAttributes.getProductName();

                    CategoryManager.CategoryDescriptor categoryDescriptor =
                            CategoryManager.getInstance().getCategory(productAttributes.getRootCategoryId());
                    String categoryName;
                    if (categoryDescriptor != null) {
                        categoryName = categoryDescriptor.category.getCategoryName();
                    } else {
                        categoryName = "Unknown root category";
                    }

                    // Example: "Listen to it on" in Music gives "Listen - Music". The buy group
                    // logs "ShopLink", with the category name as the label instead of the link.
                    String trackEventCategory;
                    switch (productCategory) {
                        case "Watch it on":
                            trackEventCategory = "Watch - "+categoryName;
                            break;
                        case "Listen to it on":
                            trackEventCategory = "Listen - "+categoryName;
                            break;
                        case "Buy it on":
                            trackEventCategory = "ShopLink";
                            productLink = categoryName;
                            break;
                        default:
                            trackEventCategory = productCategory + " - " + categoryName;
                    }

                    TrackingManager.getInstance().logEvent(trackEventCategory, productLink, actionDescription);
                }
            }
        }
    }

    /**
     * A null value returns an empty string without appending. Otherwise the result is value
     * followed by valueToAppend.
     */
    public static String appendToString(String value, String valueToAppend) {
        if (value == null) {
            return "";
        }

        if (value.equals("")) {
            value = "";
        } else if (value.equals("")) {
            value = "";
        } else if (value.equals("")) {
            value = "";
        }

        return value.concat(valueToAppend);
    }

    /**
     * Fades toVisible in and toGone out together over 500 ms. toGone becomes GONE only after its
     * fade ends and keeps alpha 0 until something resets it.
     */
    public static void crossFadeViews(final View toGone, View toVisible) {
        toVisible.setAlpha(0f);
        toVisible.setVisibility(View.VISIBLE);
        // Clearing the listener stops a listener left on this view's animator by an earlier fade
        // from firing again.
        toVisible.animate().alpha(1f).setDuration(500).setListener(null);
        toGone.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                toGone.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts a HeightAnimation whose change is measured in pixels from initialHeight, not from the
     * view's current height.
     */
    public static void animateHeight(View view, int initialHeight, int heightDelta, int durationInMs)
    {
        view.setPivotY(0);
        HeightAnimation anim = new HeightAnimation(view, initialHeight, heightDelta);
        anim.setDuration(durationInMs);
        view.startAnimation(anim);
    }

    /**
     * If either checked package is installed, opens the in-app full-screen player with the whole
     * id list and the start position. Otherwise it opens a browser watch URL for the id at that
     * position.
     */
    public static void playVideo(Context context, String analytics_label, ArrayList<String> youtubeLinks, int position) {
        boolean youtubeIsInstalled = AppInstallChecker.isAppInstalled("com.google.android.youtube", context)
                || AppInstallChecker.isAppInstalled("com.android.vending", context);

        if (youtubeIsInstalled) {
            Intent intent = new Intent(context, FullScreenYouTubeActivity.class);
            intent.putExtra("video:position", position);
            intent.putStringArrayListExtra("youtube:video:ids", youtubeLinks);
            context.startActivity(intent);
        } else {
            try {
                Uri uri = Uri.parse("http://www.youtube.com/watch?v=" + youtubeLinks.get(position));
                Intent intentLaunchYouTube = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intentLaunchYouTube);
            } catch (RuntimeException ex) {
                // Reached when the position is out of range or no activity can open the URL. The
                // toast is skipped and the error logged when NavigationManager is not ready.
                try {
                    NavigationManager.getInstance().showShortToastById(R.string.error_cannot_open_video);
                } catch (IllegalStateException ex2) {
                    Log.d(LOG_TAG, ex.getMessage());
                }
            }
        }

        // Engagement is tracked whether or not the video opened, and only when current flags are
        // set.
        try {
            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                TrackingManager.getInstance().trackEngagement(analytics_label, NavigationManager.getInstance().getCurrentFlags().intValue(), 4);
            }
        } catch (IllegalStateException ex) {
            Log.d(LOG_TAG, "Uninitialised managers, skipped tracking engagement for opened video");
        }

    }
}
