/*
 * Supplies the product's trailers as the Videos that ProductVideosFragment works with, by
 * overriding selectVideos.
 */
package com.talbelio.itcher.fragments.producttabs;

import com.talbelio.itcher.models.media.Videos;
import com.talbelio.itcher.models.productdetails.ProductAttributes;

public class TrailersFragment extends ProductVideosFragment {

    @Override
    protected Videos selectVideos(ProductAttributes attributes) {
        return attributes.getTrailers();
    }
}
