/*
 * First step of startSession's chain. It holds the navigation manager and the destination and
 * extras to open at the end, which ReviewsInitCallback reads later through back references. When
 * root categories load, it touches the managers' singletons and loads own user details, continuing
 * with UserDetailsCallback. On failure, it shows an error, clears the navigating flag and logs
 * out.
 */
package com.talbelio.itcher.managers;

import android.os.Bundle;
import android.util.Log;

import com.talbelio.itcher.R;

class SessionStartCallback implements CategoryManager.RootCategoryListener {

    final Bundle extras;
    final NavigationManager navigationManager;
    final NavigationManager.Destination destination;

    SessionStartCallback(final NavigationManager navigationManager, final NavigationManager.Destination initialDestination,
                         final Bundle extras) {

        this.navigationManager = navigationManager;
        this.destination = initialDestination;
        this.extras = extras;
    }

    @Override
    public void onRootCategoriesLoaded(boolean success) {

        if (success) {
            RatingManager.getInstance();
            ReviewManager.getInstance();
            InterestManager.getInstance();
            FollowManager.getInstance();
            UserListManager.getInstance();
            UserGroupManager.getInstance();
            FaqManager.getInstance();
            UserManager.getInstance().loadOwnUserDetails(true, new UserDetailsCallback(this));
        } else {
            // The navigation manager's current activity must be non-null here, because both
            // strings come from its resources.
            String errorMessage = String.format(navigationManager.activity.getResources().getString(R.string.error_generic_with_trailing_explanation), navigationManager.activity.getResources().getString(R.string.error_tlc_loading_failed));
            navigationManager.showShortToast(errorMessage);
            Log.d(NavigationManager.class.getSimpleName(), "Failed to fetch top level categories");
            navigationManager.navigating = false;
            navigationManager.logout();
        }
    }
}
