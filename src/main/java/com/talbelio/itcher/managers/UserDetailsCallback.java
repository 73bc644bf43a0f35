/*
 * Second step of the session-start chain. It sets the FAQ parameters from the user's country,
 * initializes tracking from the navigation manager's current activity when there is one, then
 * waits for ratings through RatingsInitCallback. If the details fail to load, it shows a toast,
 * clears the navigating flag and logs out.
 */
package com.talbelio.itcher.managers;

import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.user.UserDetails;

class UserDetailsCallback implements UserManager.ResultCallback<UserDetails> {

    final SessionStartCallback sessionCallback;

    UserDetailsCallback(final SessionStartCallback sessionCallback) {

        this.sessionCallback = sessionCallback;
    }


    @Override
    public void onSuccess(UserDetails userDetails) {

        FaqManager.setParams(userDetails.getCountryCode(), "1", "2.4.4");
        // Tracking is skipped with only a log line when no activity is current; the chain
        // continues to ratings regardless.
        if (sessionCallback.navigationManager.activity != null) {
            TrackingManager.init(sessionCallback.navigationManager.activity.getApplication());
            TrackingManager.getInstance().trackCurrentScreen();
        } else {
            Log.d(NavigationManager.class.getSimpleName(), "Cannot initialize Tracking Manager");
        }
        RatingManager.whenReady(new RatingsInitCallback(this));
    }

    @Override
    public void onFailure() {

        sessionCallback.navigationManager.showShortToastById(R.string.error_itcher_user_init);
        sessionCallback.navigationManager.navigating = false;
        sessionCallback.navigationManager.logout();
    }
}
