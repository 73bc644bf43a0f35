/*
 * Third step of the session-start chain. When ratings are ready, it continues with
 * ReviewsInitCallback. On failure, it shows an error toast, clears the navigating flag and logs
 * out, where the activity chain would only open the splash screen.
 */
package com.talbelio.itcher.managers;

import com.talbelio.itcher.R;

class RatingsInitCallback implements RatingManager.InitListener {

    final UserDetailsCallback userDetailsCallback;

    RatingsInitCallback(final UserDetailsCallback userDetailsCallback) {

        this.userDetailsCallback = userDetailsCallback;
    }

    @Override
    public void onReady(boolean success) {

        if (success) {
            ReviewManager.whenReady(new ReviewsInitCallback(this));
        } else {
            userDetailsCallback.sessionCallback.navigationManager.showShortToastById(R.string.error_itcher_rating_init);
            NavigationManager manager = userDetailsCallback.sessionCallback.navigationManager;
            manager.navigating = false;
            manager.logout();
        }
    }
}
