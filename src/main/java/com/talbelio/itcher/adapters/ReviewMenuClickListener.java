/*
 * Opens a popup menu of the user's review actions, inflated from menu_my_review and anchored at
 * the tapped view. ReviewMenuItemClickListener reads the holder, product and review stored here
 * when an item is chosen.
 */
package com.talbelio.itcher.adapters;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.productinteraction.ProfileReview;
import com.talbelio.itcher.models.products.ProfileProduct;

class ReviewMenuClickListener implements View.OnClickListener {
    final ProductListingAdapter.ProductViewHolder holder;
    final ProfileProduct product;
    final ProfileReview review;

    ReviewMenuClickListener(ProductListingAdapter.ProductViewHolder holder, ProfileProduct product,
            ProfileReview review) {
        this.holder = holder;
        this.product = product;
        this.review = review;
    }

    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(v.getContext(), v);
        menu.setOnMenuItemClickListener(new ReviewMenuItemClickListener(this));
        menu.getMenuInflater().inflate(R.menu.menu_my_review, menu.getMenu());
        menu.show();
    }
}
