/*
 * Pairs a feed product with a social user so both travel as one value; the constructor is the only
 * way to set them, and it accepts null for either without checking.
 */
package com.talbelio.itcher.models.feeds;

import com.talbelio.itcher.models.products.FeedProduct;
import com.talbelio.itcher.models.social.SocialUser;

public class ExtendedFeedProduct {
	private SocialUser user;
    private FeedProduct product;

    public ExtendedFeedProduct(SocialUser user, FeedProduct product) {
        this.user = user;
        this.product = product;
    }

    public FeedProduct getProduct() {
        return product;
    }

    public SocialUser getUser() {
        return user;
    }
}
