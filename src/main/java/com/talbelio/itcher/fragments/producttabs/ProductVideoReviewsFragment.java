/*
 * Shows a product's video reviews by handing the base video tab the review set taken from the
 * product attributes.
 */
package com.talbelio.itcher.fragments.producttabs;

import com.talbelio.itcher.models.media.Videos;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

public class ProductVideoReviewsFragment extends ProductVideosFragment {

    @Override
    protected Videos selectVideos(ProductAttributes from) {
        return from.getVideoReviews();
    }
}
