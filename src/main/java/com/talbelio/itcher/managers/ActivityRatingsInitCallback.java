/*
 * Third step of the chain that rebuilds a session for an activity. When ratings are ready, it
 * hands on to the reviews step. If they fail, it clears the navigating flag, shows an error toast
 * and sends the user to the splash screen.
 */
package com.talbelio.itcher.managers;

import com.talbelio.itcher.R;

class ActivityRatingsInitCallback implements RatingManager.InitListener {

    final ActivityUserDetailsCallback userDetailsCallback;

    ActivityRatingsInitCallback(final ActivityUserDetailsCallback userDetailsCallback) {

        this.userDetailsCallback = userDetailsCallback;
    }

    @Override
    public void onReady(boolean success) {

        if (success) {
            ReviewManager.whenReady(new ActivityReviewsInitCallback(this));
        } else {
            NavigationManager manager = userDetailsCallback.sessionCallback.navigationManager;
            manager.navigating = false;
            manager.showShortToastById(R.string.error_itcher_rating_init);
            manager.goToSplash(userDetailsCallback.sessionCallback.activity);
        }
    }
}
