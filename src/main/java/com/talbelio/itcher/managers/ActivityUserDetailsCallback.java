/*
 * Second step of the activity session chain. With the own user details loaded, it sets the FAQ
 * parameters, sets up tracking when an activity is at hand, and then waits for ratings through
 * ActivityRatingsInitCallback. If the details fail to load, it clears the navigating flag, shows
 * an error toast and opens the splash screen.
 */
package com.talbelio.itcher.managers;

import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.user.UserDetails;

class ActivityUserDetailsCallback implements UserManager.ResultCallback<UserDetails> {

    final ActivitySessionCallback sessionCallback;

    ActivityUserDetailsCallback(final ActivitySessionCallback sessionCallback) {

        this.sessionCallback = sessionCallback;
    }


    @Override
    public void onSuccess(UserDetails userDetails) {

        FaqManager.setParams(userDetails.getCountryCode(), "1", "2.4.4");
        // Tracking needs the Application, so it is skipped with only a log line when no activity
        // was given; the chain still goes on to ratings.
        if (sessionCallback.activity != null) {
            UserGroupManager.getInstance();
            TrackingManager.init(sessionCallback.activity.getApplication());
            TrackingManager.getInstance().trackCurrentScreen();
        } else {
            Log.d(NavigationManager.class.getSimpleName(), "Cannot initialize Tracking Manager");
        }
        RatingManager.whenReady(new ActivityRatingsInitCallback(this));
    }

    @Override
    public void onFailure() {

        sessionCallback.navigationManager.navigating = false;
        sessionCallback.navigationManager.showShortToastById(R.string.error_itcher_user_init);
        sessionCallback.navigationManager.goToSplash(sessionCallback.activity);
    }
}
