/*
 * Carries out the action chosen in the review popup: it deletes the review through ReviewManager
 * or opens ReviewDialogFragment to edit it. It uses the product, review and holder kept by the
 * ReviewMenuClickListener that opened the menu.
 */
package com.talbelio.itcher.adapters;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ReviewDialogFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.models.productinteraction.ReviewOpResult;
import com.talbelio.itcher.utils.ProductUtils;

class ReviewMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ReviewMenuClickListener clickListener;

    ReviewMenuItemClickListener(ReviewMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_review: {
                // Deletion runs asynchronously, and only failure is reported, with a short toast.
                // The tracking event is logged as soon as the request is sent, whatever its
                // result.
                ReviewManager.getInstance().deleteReview(clickListener.product.getProductId(), clickListener.review.getReviewId(), new ReviewManager.ResultCallback<ReviewOpResult>() {
                    @Override
                    public void onSuccess(ReviewOpResult result) {
                    }

                    @Override
                    public void onFailure() {
                        NavigationManager.getInstance().showShortToastById(R.string.error_delete_review);
                    }
                });
                TrackingManager.getInstance().logEvent("CoreUI", "Review", "Delete");
                return true;
            }
            case R.id.edit_review: {
                // Edit opens the dialog only while the holder's activity is still alive and an
                // AppCompatActivity. true is returned either way.
                if (clickListener.holder.activityRef.get() != null && clickListener.holder.activityRef.get() instanceof android.support.v7.app.AppCompatActivity) {
                    ReviewDialogFragment fragment = new ReviewDialogFragment();
                    // The dialog arguments come from ProductUtils.createReviewBundle, built from
                    // the review and the product's id, name and root category.
                    Bundle args = ProductUtils.createReviewBundle(clickListener.review, clickListener.product.getProductId(),
                            clickListener.product.getProductName(), clickListener.product.getRootCategoryId());
                    fragment.setArguments(args);
                    fragment.show(((android.support.v7.app.AppCompatActivity) clickListener.holder.activityRef.get()).getSupportFragmentManager(), "ReviewDialogFragment");
                }
                return true;
            }
        }
        // Other item ids are not handled here, and returning false leaves them unconsumed.
        return false;
    }
}
