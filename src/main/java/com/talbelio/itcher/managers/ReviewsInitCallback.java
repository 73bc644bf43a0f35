/*
 * Final step of the chain started by startSession. On success, it clears the navigating flag,
 * subscribes the singleton to the recommendations poller, opens the destination and extras stored
 * in SessionStartCallback, then offers the rate-app dialog. On failure, it shows a toast, clears
 * the flag and logs out.
 */
package com.talbelio.itcher.managers;

import com.talbelio.itcher.R;
import com.talbelio.itcher.network.ItcherRecommendationsPoller;

class ReviewsInitCallback implements ReviewManager.InitCallback {

    final RatingsInitCallback ratingsCallback;

    ReviewsInitCallback(final RatingsInitCallback ratingsCallback) {

        this.ratingsCallback = ratingsCallback;
    }

    @Override
    public void onReady(boolean success) {

        if (success) {
            final NavigationManager manager = ratingsCallback.userDetailsCallback.sessionCallback.navigationManager;
            manager.navigating = false;
            // resetState removed this subscription when the session started, so it is added back
            // only once setup has succeeded.
            ItcherRecommendationsPoller.addListener(NavigationManager.instance);
            manager.navigateToWithExtras(ratingsCallback.userDetailsCallback.sessionCallback.destination,
                    ratingsCallback.userDetailsCallback.sessionCallback.extras);
            manager.resetFragments();
        } else {
            NavigationManager manager = ratingsCallback.userDetailsCallback.sessionCallback.navigationManager;
            manager.showShortToastById(R.string.error_itcher_review_init);
            manager.navigating = false;
            manager.logout();
        }
    }
}
