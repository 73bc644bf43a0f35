/*
 * Final step of the activity session chain, reached through the ratings step. The navigating flag
 * is cleared whatever the outcome. On success, the shared navigation manager is subscribed to
 * recommendation polling and the caller's init callback fires. On failure, an error toast is shown
 * and the splash screen opened.
 */
package com.talbelio.itcher.managers;

import com.talbelio.itcher.R;
import com.talbelio.itcher.network.ItcherRecommendationsPoller;

class ActivityReviewsInitCallback implements ReviewManager.InitCallback {

    final ActivityRatingsInitCallback ratingsCallback;

    ActivityReviewsInitCallback(final ActivityRatingsInitCallback ratingsCallback) {

        this.ratingsCallback = ratingsCallback;
    }

    @Override
    public void onReady(boolean success) {

        final NavigationManager manager = ratingsCallback.userDetailsCallback.sessionCallback.navigationManager;
        manager.navigating = false;
        if (success) {
            ItcherRecommendationsPoller.addListener(NavigationManager.instance);
            ratingsCallback.userDetailsCallback.sessionCallback.initCallback.onInitialized();
        } else {
            manager.showShortToastById(R.string.error_itcher_review_init);
            manager.goToSplash(ratingsCallback.userDetailsCallback.sessionCallback.activity);
        }
    }
}
