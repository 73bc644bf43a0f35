/*
 * Builds a plain-text share intent for one review. The link is the product share URL plus a review
 * path, passed through DeepLinkResolver.shortenLink and placed after a formatted message. When no
 * product share URL can be built, the intent is returned without any text.
 */
package com.talbelio.itcher.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talbelio.itcher.R;

public class ReviewUtils {

    public static Intent createShareIntent(String productId, String productTitle, String reviewId,
                                           String rootCategoryId, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String productShareLink = ProductUtils.buildProductShareUrl(rootCategoryId, productId, productTitle);
        if (productShareLink != null) {
            // Example: a share URL ending in "halo-42" and review id r1 give a link ending in
            // "halo-42/review/r1/".
            String deepReviewShareLink = productShareLink + "/review/" + reviewId + "/";
            deepReviewShareLink = DeepLinkResolver.shortenLink(deepReviewShareLink);
            String formattedInfoString = context.getString(R.string.info_share_review);
            // The info string takes the product title as its format argument, and the link follows
            // on a new line.
            formattedInfoString = String.format(formattedInfoString, productTitle);
            intent.putExtra(Intent.EXTRA_TEXT, formattedInfoString + "\n" + deepReviewShareLink);
        }
        else {
            Log.d(ReviewUtils.class.getSimpleName(),"Null product share link for review " +
                    "with id: " + reviewId + " product id: " + productId);
        }

        return intent;
    }
}
