/*
 * First step of the chain that NavigationManager.initializeAndStart uses to rebuild session state
 * for an activity opened directly. When root categories load, it touches the other managers'
 * singletons and loads the own user details, continuing with ActivityUserDetailsCallback. Failure
 * ends the chain with an error toast and the splash screen. The navigationManager, activity and
 * initCallback fields are read by the later steps through their back references.
 */
package com.talbelio.itcher.managers;

import android.app.Activity;
import android.util.Log;

import com.talbelio.itcher.R;

class ActivitySessionCallback implements CategoryManager.RootCategoryListener {

    final NavigationManager navigationManager;
    final NavigationManager.InitCallback initCallback;
    final Activity activity;

    ActivitySessionCallback(final NavigationManager navigationManager, final Activity activity,
                            final NavigationManager.InitCallback initCallback) {

        this.navigationManager = navigationManager;
        this.activity = activity;
        this.initCallback = initCallback;
    }

    @Override
    public void onRootCategoriesLoaded(boolean success) {

        if (success) {
            // Each getInstance call is made only for its side effect; the returned instances are
            // discarded.
            RatingManager.getInstance();
            ReviewManager.getInstance();
            InterestManager.getInstance();
            FollowManager.getInstance();
            UserListManager.getInstance();
            FaqManager.getInstance();
            UserManager.getInstance().loadOwnUserDetails(true, new ActivityUserDetailsCallback(this));
        } else {
            navigationManager.navigating = false;
            // The generic error string is used as a format whose argument is the category loading
            // explanation.
            String errorMessage = String.format(activity.getResources().getString(R.string.error_generic_with_trailing_explanation), activity.getResources().getString(R.string.error_tlc_loading_failed));
            navigationManager.showShortToast(errorMessage);
            Log.d(NavigationManager.class.getSimpleName(), "Failed to fetch top level categories");
            navigationManager.goToSplash(activity);
        }
    }
}
