/*
 * Singleton that tracks the current screen and drives screen changes. It maps activity classes to
 * Destination values, starts activities with the right action and extras, keeps a back stack of
 * product detail extras, and shows toasts and the new-recommendations snackbar on the current
 * activity. initialize must run first; after that, lifecycle callbacks update the current activity
 * and destination on each resume. startSession and initializeAndStart reset or rebuild other
 * managers through chains of package-private callbacks that read the navigating flag and activity
 * field directly. As the recommendations poller's listener, it fans events out to registered
 * listeners.
 */
package com.talbelio.itcher.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.ChangeEmailActivity;
import com.talbelio.itcher.activities.ChangePasswordActivity;
import com.talbelio.itcher.activities.DeepLinkDispatchActivity;
import com.talbelio.itcher.activities.DeepLinkErrorActivity;
import com.talbelio.itcher.activities.DeleteAccountActivity;
import com.talbelio.itcher.activities.FaqActivity;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.activities.NotInterestedActivity;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.activities.ProfileActivity;
import com.talbelio.itcher.activities.PushNotificationsActivity;
import com.talbelio.itcher.activities.RecommendationsActivity;
import com.talbelio.itcher.activities.ReportABugActivity;
import com.talbelio.itcher.activities.SendUserFeedbackActivity;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.activities.SplashActivity;
import com.talbelio.itcher.activities.UserActivitiesActivity;
import com.talbelio.itcher.activities.UserFeedsActivity;
import com.talbelio.itcher.activities.UserListActivity;
import com.talbelio.itcher.fragments.RateAppDialogFragment;
import com.talbelio.itcher.fragments.UpdateAppDialog;
import com.talbelio.itcher.models.groups.GroupRecommendationsStatus;
import com.talbelio.itcher.models.social.SocialUser;
import com.talbelio.itcher.models.user.RecommendationsStatus;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.network.ItcherRecommendationsPoller;
import com.talbelio.itcher.utils.DeepLinkResolver;
import com.talbelio.itcher.utils.EncryptedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class NavigationManager implements ItcherRecommendationsPoller.RecommendationsListener {

    /**
     * Each screen the manager can open, tied to the activity class that shows it, a title used by
     * getCurrentTitle and menu tracking, and optional flags. Several constants share one activity
     * class. Declaration order matters: updateCurrentActivity takes the first constant whose class
     * matches, and it refines that choice only for the profile and user activities screens.
     */
    public enum Destination {

        SPLASH(SplashActivity.class, "Splash screen"), PRODUCT_DETAILS(ProductDetailsActivity.class, "Product details"),
        /**
         * The only constant built with flags; every other constant leaves flags null, and navigate
         * copies this value into currentFlags.
         */
        RECOMMENDATIONS(RecommendationsActivity.class, "Recommendations", 1),
        SHARED_RECOMMENDATIONS(SharedRecommendationsActivity.class, "Shared Recommendations"),
        GROUP_RECOMMENDATIONS(GroupRecommendationsActivity.class, "Group Recommendations"),
        BROWSE(BrowseActivity.class, "Browse"), OWN_RATINGS(UserActivitiesActivity.class, "My ratings"),
        OWN_REVIEWS(UserActivitiesActivity.class, "My reviews"), USER_RATINGS(UserActivitiesActivity.class, "User ratings"),
        USER_REVIEWS(UserActivitiesActivity.class, "User reviews"), PRODUCT_REVIEW(ProductDetailsActivity.class, "Product review"),
        PROFILE(ProfileActivity.class, "User profile"), OWN_PROFILE(ProfileActivity.class, "MyProfile"),
        USER_LIST(UserListActivity.class, "User list"), NOT_INTERESTED(NotInterestedActivity.class, "Not interested"),
        OWN_FOLLOWING(UserFeedsActivity.class, "My following"), FOLLOWING(UserFeedsActivity.class, "Following"),
        OWN_FOLLOWERS(UserFeedsActivity.class, "My followers"), FOLLOWERS(UserFeedsActivity.class, "Followers"),
        NEWS(UserFeedsActivity.class, "Connections"),
        CHANGE_PASSWORD(ChangePasswordActivity.class, "Change password"),
        CHANGE_EMAIL(ChangeEmailActivity.class, "Change email"),
        PUSH_NOTIFICATIONS(PushNotificationsActivity.class, "Push notifications"),
        SEND_FEEDBACK(SendUserFeedbackActivity.class, "Send feedback"), REPORT_BUG(ReportABugActivity.class, "Report a Bug"),
        DEEP_LINK_DISPATCH(DeepLinkDispatchActivity.class, "Deep link dispatch"),
        DEEP_LINK_ERROR(DeepLinkErrorActivity.class, "Deep link error"),
        DELETE_ACCOUNT(DeleteAccountActivity.class, "Delete my account"),
        FAQ(FaqActivity.class, "FAQ");

        private final Class activityClass;
        private final String title;
        /**
         * Null unless the three-argument constructor was used, so getFlags callers must allow
         * null.
         */
        private final Integer flags;

        Destination(Class activityClass, String title) {

            this.activityClass = activityClass;
            this.title = title;
            this.flags = null;
        }

        public Integer getFlags() {

            return flags;
        }

        public String getTitle() {

            return title;
        }

        public Class getActivityClass() {

            return this.activityClass;
        }

        Destination(Class activityClass, String title, Integer flags) {

            this.activityClass = activityClass;
            this.title = title;
            this.flags = flags;
        }
    }

    /**
     * Maps side menu resource ids to destinations. LOGOUT has no destination, and
     * navigateToMenuItem handles it before any navigation is attempted.
     */
    public enum SideMenuItem {

        OWN_RATINGS(R.id.side_menu_own_ratings, Destination.OWN_RATINGS), OWN_REVIEWS(R.id.side_menu_own_reviews, Destination.OWN_REVIEWS),
        OWN_FOLLOWING(R.id.side_menu_own_following, Destination.OWN_FOLLOWING),
        OWN_FOLLOWERS(R.id.side_menu_own_followers, Destination.OWN_FOLLOWERS),
        RECOMMENDATIONS(R.id.side_menu_recommendations, Destination.RECOMMENDATIONS),
        SHARED_RECOMMENDATIONS(R.id.side_menu_shared_recommendations, Destination.SHARED_RECOMMENDATIONS),
        SEARCH(R.id.side_menu_search, Destination.BROWSE), OWN_PROFILE(R.id.side_menu_own_profile, Destination.OWN_PROFILE),
        CONNECTIONS(R.id.side_menu_connections, Destination.NEWS),
        NOT_INTERESTED(R.id.side_menu_not_interested_set, Destination.NOT_INTERESTED),
        PUSH_NOTIFICATIONS(R.id.side_menu_push_notifications, Destination.PUSH_NOTIFICATIONS),
        SEND_FEEDBACK(R.id.side_menu_send_feedback, Destination.SEND_FEEDBACK),
        REPORT_BUG(R.id.side_menu_report_a_bug, Destination.REPORT_BUG), FAQ(R.id.side_menu_faq, Destination.FAQ),
        LOGOUT(R.id.side_menu_logout, null);

        private final int menuId;
        private final Destination destination;

        SideMenuItem(int menuId, Destination destination) {

            this.menuId = menuId;
            this.destination = destination;
        }

        /**
         * Linear search over the items; an id not in the menu gives null, which navigateToMenuItem
         * treats as a no-op.
         */
        public static SideMenuItem fromMenuId(final int menuId) {

            for (final SideMenuItem item : SideMenuItem.values()) {
                if (item.getMenuId() == menuId) {
                    return item;
                }
            }
            return null;
        }

        public Destination getDestination() {

            return destination;
        }

        public int getMenuId() {

            return menuId;
        }
    }

    public interface ActivityChangeListener {
        void onActivityChanged();
    }

    public interface RecommendationsListener {
        void onRecommendationsChanged();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Fired by ActivityReviewsInitCallback once ratings and reviews are ready after
     * initializeAndStart.
     */
    public interface InitCallback<T> {

        void onInitialized();
    }

    /**
     * Package-private so the init callbacks can register the singleton with the poller; each call
     * to initialize replaces it.
     */
    static NavigationManager instance;

    /**
     * Set by updateCurrentActivity when a known activity resumes and by navigate just before it
     * starts a new activity; null until either has run.
     */
    private Destination currentDestination;

    private Integer currentFlags;

    /**
     * Extras of product detail pages opened one after another. navigate clears it for any other
     * destination, so it only ever holds a chain of product pages.
     */
    private Stack<Bundle> backStack = new Stack<>();

    /**
     * True from the moment the snackbar is shown until clearRecommendationsNotification; while it
     * is true, no further snackbar appears.
     */
    private boolean recommendationsNotified;

    /**
     * This list and the two below are created on first add; resetState drops the refresh and
     * activity-change lists back to null.
     */
    private List<RefreshListener> refreshListeners;

    private List<RecommendationsListener> recommendationListeners;

    private List<ActivityChangeListener> activityChangeListeners;

    /**
     * The last resumed activity whose class matches a Destination; activities of other classes
     * never replace it. It is package-private so the session callbacks can read it.
     */
    Activity activity;

    /**
     * Guards against showing a second snackbar while one is on screen; the snackbar's dismiss
     * callback resets it.
     */
    private boolean snackbarVisible;

    /**
     * True while a session setup chain runs. Each chain step clears it when it reaches a final
     * success or failure, and isNavigating exposes it.
     */
    boolean navigating;

    /**
     * Records the creating activity at once, then registers lifecycle callbacks on the
     * Application; of these, only the resume callback does anything.
     */
    private NavigationManager(Activity activity) {

        updateCurrentActivity(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

                // Runs on every resume, so the current activity also follows screens that were
                // opened without navigate.
                updateCurrentActivity(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        });
    }

    /**
     * Drops the activity-change and refresh listeners, clears the back stack, resets the other
     * managers and unsubscribes from the poller. Recommendation listeners are kept. logout and
     * startSession both call it.
     */
    private void resetState() {

        if (activityChangeListeners != null) {
            activityChangeListeners.clear();
            activityChangeListeners = null;
        }
        if (refreshListeners != null) {
            refreshListeners.clear();
            refreshListeners = null;
        }
        clearBackStack();
        RatingManager.clearInstance();
        ReviewManager.resetInstance();
        UserListManager.destroy();
        InterestManager.reset();
        FollowManager.reset();
        UserGroupManager.reset();
        UserManager.clearInstance();
        FaqManager.reset();
        ItcherRecommendationsPoller.removeListener(this);
    }

    private void clearBackStack() {

        backStack.clear();
    }

    /**
     * Throws IllegalStateException until initialize has been called.
     */
    public static NavigationManager getInstance() {

        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException(
                    "NavigationManager has not been initialized. Please call setStartActivity with the creating activity");
        }
    }

    /**
     * Only asks RateAppDialogFragment to show itself if eligible; ReviewsInitCallback calls it
     * after the first navigation of a new session.
     */
    final void resetFragments() {

        RateAppDialogFragment.showIfEligible();
    }

    /**
     * Shows at most one snackbar per notification cycle, and only when there is a current
     * activity, no visible snackbar and recommendationsNotified is false.
     */
    private void showNewRecommendationsSnackbar() {

        View view = null;
        if (activity != null && !snackbarVisible && !recommendationsNotified) {
            // The snackbar is anchored to the first child of the activity's content frame. If that
            // view is missing, nothing is shown and both flags stay unchanged.
            if (activity.findViewById(android.R.id.content) != null) {
                view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            }
            if (view != null) {

                Snackbar snackbar = Snackbar.make(view, activity.getResources().getString(R.string.label_new_recommendations),
                        2000)
                        .setAction(R.string.action_view, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // navigate clears the notification itself when it reaches
                                // recommendations, and a same-destination request is skipped
                                // there. So when RecommendationsActivity is already current, the
                                // screen is reset in place and the notification cleared by hand.
                                RecommendationsActivity.setReloadOnNewIntent(true);
                                if (activity == null || !(activity instanceof RecommendationsActivity)) {

                                    NavigationManager.getInstance().navigateTo(Destination.RECOMMENDATIONS);
                                } else {
                                    ((RecommendationsActivity) activity).resetToRecommendations();
                                    clearRecommendationsNotification();
                                }
                            }
                        });
                snackbar.setActionTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.lightTextColor));
                final View snackBarView = snackbar.getView();
                final ViewGroup.LayoutParams layoutParams = snackBarView.getLayoutParams();
                // Gravity is set only for these two layout parameter types; any other parent type
                // keeps its default placement.
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                } else if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                    ((CoordinatorLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }
                snackBarView.setLayoutParams(layoutParams);
                snackBarView.setPadding(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_bottom_padding));
                snackBarView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.itcher_blue));
                snackBarView.setMinimumHeight(activity.getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_height));
                // Dismissal resets only snackbarVisible. recommendationsNotified stays true, so
                // later poller events show nothing until recommendations are reached or the
                // notification is cleared.
                snackbarVisible = true;
                recommendationsNotified = true;
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {

                        snackbarVisible = false;
                    }
                });
                snackbar.show();
            }
        }
    }

    public Integer getCurrentFlags() {

        return currentFlags;
    }

    public Destination getCurrentDestination() {

        return this.currentDestination;
    }

    /**
     * Returns the entry just below the top of the back stack, which holds the extras of the
     * product page opened before the current one. For example, a stack [A, B] gives A; fewer than
     * two entries give null.
     */
    public Bundle getPreviousState() {

        return (backStack.size() > 1) ? backStack.elementAt(backStack.size() - 2) : null;
    }

    /**
     * True exactly when getPreviousState has an entry to return.
     */
    public boolean hasBackStack() {

        return backStack.size() > 1;
    }

    public boolean isRecommendationsNotified() {

        return recommendationsNotified;
    }

    public boolean isNavigating() {

        return navigating;
    }

    /**
     * Resets state, removes four stored login keys (each with its own editor and commit), then
     * restarts at the splash screen in a fresh task. Needs a non-null activity for both the
     * preferences and the intent.
     */
    public void logout() {

        resetState();
        final EncryptedPreferences prefs = new EncryptedPreferences(activity,
                activity.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
        EncryptedPreferences.EncryptedEditor editor = prefs.edit();
        editor.remove("login_method");
        editor.commit();
        editor = prefs.edit();
        editor.remove("username");
        editor.commit();
        editor = prefs.edit();
        editor.remove("password");
        editor.commit();
        editor = prefs.edit();
        editor.remove("preferences_own_user_id");
        editor.commit();
        final Intent intent = new Intent(activity, Destination.SPLASH.getActivityClass());
        // Together, NEW_TASK and CLEAR_TASK discard the existing task, so back cannot return into
        // the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The toast is posted 300 ms later on the main looper, so callers need not be on the UI
     * thread; showToastById checks the activity again when it runs.
     */
    public void showConnectionIssue() {

        if (activity != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    showShortToastById(R.string.error_check_connection);
                }
            }, 300);
        } else {
            Log.d(NavigationManager.class.getSimpleName(), "Cannot show connection issue toast, current activity cannot be null");
        }
    }

    /**
     * Re-enables the snackbar for the next poller event and asks every refresh listener to
     * refresh.
     */
    public void clearRecommendationsNotification() {

        recommendationsNotified = false;
        if (refreshListeners != null) {
            for (RefreshListener listener : refreshListeners) {
                listener.onRefresh();
            }
        }

    }

    /**
     * Does nothing on an empty stack, where Stack.pop would throw EmptyStackException.
     */
    public void popBackStack() {

        if (backStack.size() > 0) {
            backStack.pop();
        }
    }

    /**
     * Marks a deep link as pending for the splash screen before logging out; without an activity,
     * it only logs.
     */
    public void redirectToSplash() {

        if (activity != null) {
            SplashActivity.setDeepLinkPending(true);
            logout();
        } else {
            Log.d(NavigationManager.class.getSimpleName(), "Cannot redirect not logged in user to splash, current activity cannot be null");
        }
    }

    /**
     * After 300 ms on the main thread, it stores an expired-session error for SplashActivity and
     * goes there through navigate. Unlike logout, this does not call resetState and keeps the
     * stored login keys.
     */
    public void redirectUnauthorizedToSplash() {

        if (activity != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    SplashActivity.setPendingErrorId(R.string.error_expired_session);
                    navigateTo(Destination.SPLASH);
                }
            }, 300);
        } else {
            Log.d(NavigationManager.class.getSimpleName(), "Cannot redirect unauthorized user to splash, current activity cannot be null");
        }
    }

    /**
     * Null when there is either no activity or no destination yet.
     */
    public String getCurrentTitle() {

        return (activity != null && currentDestination != null) ? currentDestination.getTitle() : null;
    }

    /**
     * Replaces any earlier instance and must run before getInstance. The activity becomes current
     * at once only if its class matches a Destination.
     */
    public static void initialize(Activity activity) {

        instance = new NavigationManager(activity);
    }

    public Activity getActivity() {

        return activity;
    }

    /**
     * Null-safe; false until a destination is known.
     */
    public boolean isCurrentDestination(Destination destination) {

        return currentDestination != null && currentDestination.equals(destination);
    }

    /**
     * Finds the first Destination whose activity class equals the activity's exact class, so
     * subclasses do not match. For profile and user activities screens, it picks the own or
     * other-user variant by comparing the shown user id with the own id.
     */
    private void updateCurrentActivity(Activity activity) {

        for (Destination destination : Destination.values()) {
            if (destination.getActivityClass().equals(activity.getClass())) {
                String ownUserId;
                // True for every class except ProfileActivity and UserActivitiesActivity, so only
                // those two go through the own-user check below.
                boolean hasProfileKey = !destination.activityClass.equals(ProfileActivity.class)
                        && !destination.activityClass.equals(UserActivitiesActivity.class);
                if (!hasProfileKey) {
                    // Prefers the live UserManager. If its getInstance throws
                    // IllegalStateException, the id stored for the activity is used instead.
                    try {
                        ownUserId = UserManager.getInstance().getOwnUserId();
                    } catch (IllegalStateException e) {
                        Log.d(NavigationManager.class.getSimpleName(), "UserManager is not initialized, resort to static method");
                        ownUserId = UserManager.getStoredOwnUserId(activity);
                    }

                    if (destination.activityClass.equals(ProfileActivity.class)) {
                        ProfileActivity profileActivity = (ProfileActivity) activity;
                        String profileUserId = profileActivity.getProfileUserId();
                        // The activity's own value comes first, then the profile:userId intent
                        // extra, with "" as the last resort so equals never sees null. For
                        // example, activity id null, extra "42" and own id "42" give OWN_PROFILE.
                        profileUserId = (profileUserId != null) ?
                                profileUserId :
                                activity.getIntent().getStringExtra("profile:userId");
                        profileUserId = (profileUserId != null) ? profileUserId : "";
                        destination = (profileUserId.equals(ownUserId)) ? Destination.OWN_PROFILE : Destination.PROFILE;
                    } else {
                        if (destination.activityClass.equals(UserActivitiesActivity.class)) {
                            UserActivitiesActivity userActivitiesActivity = (UserActivitiesActivity) activity;
                            UserActivitiesActivity.ActivityType activityType = userActivitiesActivity.getActivityType();
                            String profileUserId = userActivitiesActivity.getProfileUserId();
                            profileUserId = (profileUserId != null) ? profileUserId : activity.getIntent().getStringExtra(
                                    "userId");
                            profileUserId = (profileUserId != null) ? profileUserId : "";
                            boolean isOwnProfile = profileUserId.equals(ownUserId);
                            // Only the RATINGS type selects the ratings pair; any other type, or
                            // null, falls through to the reviews pair.
                            if (activityType != null && activityType.equals(UserActivitiesActivity.ActivityType.RATINGS)) {

                                destination = (isOwnProfile) ? Destination.OWN_RATINGS : Destination.USER_RATINGS;
                            } else {
                                destination = (isOwnProfile) ? Destination.OWN_REVIEWS : Destination.USER_REVIEWS;
                            }
                        }
                    }
                }
                // The activity, destination and listener notification change only on a match;
                // break stops at the first matching constant.
                this.activity = activity;
                currentDestination = destination;
                if (activityChangeListeners != null) {
                    for (final ActivityChangeListener listener : activityChangeListeners) {
                        listener.onActivityChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts a session aimed at RECOMMENDATIONS with no extras, unless a pending deep link target
     * replaces both. About 4 s later, it checks for an app update and logs out if the user cancels
     * the update dialog.
     */
    public void navigateWithDeepLink(final String userId) {

        Destination destination = Destination.RECOMMENDATIONS;
        Bundle extras = null;
        Pair pending;
        // Short-circuit: the pending target is taken only when an activity exists; otherwise it is
        // left pending. The pair must hold a Destination and a Bundle, as the casts assume.
        if (activity != null && (pending = DeepLinkDispatchActivity.takePendingTarget()) != null) {
            destination = (Destination) pending.first;
            extras = (Bundle) pending.second;
            DeepLinkResolver.clearPending();
        }
        startSession(userId, destination, extras);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (activity != null) {
                    UpdateAppDialog.checkUpdate(activity, new UpdateAppDialog.UpdateResultListener() {
                        @Override
                        public void onDismissed(boolean cancelled) {

                            if (cancelled) {
                                logout();
                            }
                        }

                        @Override
                        public void onResult(boolean success, boolean alreadyChecked) {

                        }
                    });
                }
            }
        }, 4000);
    }

    /**
     * Marks navigation in progress, wipes earlier session state and sets the own user id, then
     * waits for root categories. The chain SessionStartCallback, UserDetailsCallback,
     * RatingsInitCallback and ReviewsInitCallback ends by opening initialDestination with extras.
     */
    public void startSession(final String userId, final Destination initialDestination, final Bundle extras) {

        navigating = true;
        resetState();
        UserManager.setOwnUserId(userId);
        CategoryManager.addListener(new SessionStartCallback(this, initialDestination, extras));
    }

    public void navigateTo(final Destination destination) {

        navigate(destination, null, false);
    }

    public void navigateToWithExtras(final Destination destination, final Bundle extras) {

        navigate(destination, extras, false);
    }

    /**
     * Decides whether the request repeats the current screen, updates currentFlags and the product
     * back stack, then starts the activity with an action and extras. It finishes screens that
     * should not stay behind, and tracks the screen view.
     */
    public void navigate(Destination destination, Bundle extras, final boolean newInstance) {

        // The redirect happens before the repeat check. A recommendations request while on BROWSE
        // without a loved category is therefore skipped.
        if (destination.equals(Destination.RECOMMENDATIONS) && !RatingManager.getInstance().hasLovedCategory()) {
            destination = Destination.BROWSE;
        }
        // The current destination is only opened again for another user's profile or another product
        boolean navigate = !destination.equals(currentDestination);
        // With newInstance, the same destination is opened again unless it is PROFILE on
        // ProfileActivity showing the same user. For example, showing user "7": a request for "9"
        // navigates, a request for "7" is skipped. In that case, extras must be non-null.
        if (!navigate && newInstance) {
            navigate = !(destination.equals(Destination.PROFILE) && this.activity.getClass().equals(Destination.PROFILE.getActivityClass())
                    && ((ProfileActivity) this.activity).getProfileUserId().equals(extras.getString("profile:userId")));
        }
        // A product page for a different detail:id is still opened while ProductDetailsActivity is
        // current. extras must be non-null whenever PRODUCT_DETAILS is requested there.
        if (!navigate) {
            navigate = this.activity.getClass().equals(Destination.PRODUCT_DETAILS.getActivityClass()) && destination.equals(
                    Destination.PRODUCT_DETAILS) && extras.getString("detail:id") != null && !extras.getString(
                    "detail:id").equals(((ProductDetailsActivity) activity).getProductId());
        }
        // Flags change even when navigation is then skipped. A product page opened from
        // RECOMMENDATIONS keeps its flags (1), while one opened from BROWSE sets them to null.
        // PRODUCT_DETAILS requires currentDestination to be non-null.
        switch (destination) {
            case PRODUCT_DETAILS:
                if (!currentDestination.equals(Destination.RECOMMENDATIONS)) {
                    currentFlags = destination.getFlags();
                }
                break;
            default:
                currentFlags = destination.getFlags();
        }
        if (navigate) {
            // Reopening the product just below the top counts as a step back. With stack [A, B], a
            // request for A pops B and reuses A's extras, leaving [A]; a request for C gives [A,
            // B, C]. Any other destination, or null extras, clears the stack.
            if (destination.equals(Destination.PRODUCT_DETAILS) && extras != null) {
                if (backStack.size() > 1 && extras.getString("detail:id")
                        .equals(getPreviousState().getString("detail:id"))) {
                    backStack.pop();
                    extras = backStack.peek();
                } else {
                    backStack.push(extras);
                }
            } else {
                clearBackStack();
            }
            final Intent intent = new Intent(activity, destination.getActivityClass());
            String action = null;
            // An action is set only when extras exist, and destinations missing from the switch
            // get extras but no action.
            if (extras != null) {
                switch (destination) {
                    case RECOMMENDATIONS:
                        action = "itcher:recommendations";
                        break;
                    case SHARED_RECOMMENDATIONS:
                        action = "itcher:shared_recommendations";
                        break;
                    case GROUP_RECOMMENDATIONS:
                        action = "itcher:groupRecommendations";
                        break;
                    case BROWSE:
                        action = "itcher:browse";
                        break;
                    case PROFILE:
                    case OWN_PROFILE:
                        // A PROFILE request for the own id becomes OWN_PROFILE, but only when
                        // UserManager.hasOwnUserDetails is true.
                        if (destination.equals(Destination.PROFILE) && UserManager.hasOwnUserDetails()
                                && UserManager.getInstance().getOwnUserId().equals(extras.getString("profile:userId"))) {
                            destination = Destination.OWN_PROFILE;
                        }
                        action = "itcher:profile";
                        break;
                    case OWN_RATINGS:
                    case OWN_REVIEWS:
                    case USER_RATINGS:
                    case USER_REVIEWS:
                        action = "itcher:userActivities";
                        break;
                    case USER_LIST:
                        action = "itcher:userList";
                        break;
                    case PRODUCT_DETAILS:
                        action = "itcher:productDetails";
                        break;
                    case OWN_FOLLOWING:
                    case FOLLOWING:
                    case OWN_FOLLOWERS:
                    case FOLLOWERS:
                    case NEWS:
                        action = "itcher:userFeeds";
                }
                if (action != null) {
                    intent.setAction(action);
                }
                intent.putExtras(extras);
            }
            if (!newInstance) {
                intent.setFlags(android.R.id.background);
            }
            // Set before the new activity resumes, so an immediate repeat request is skipped;
            // updateCurrentActivity refines the value on resume.
            currentDestination = destination;
            activity.startActivity(intent);
            // Splash and deep link dispatch screens are finished after handing off, and a product
            // page closes when leaving for a non-product destination, so back does not return to
            // them.
            if (activity instanceof SplashActivity || activity instanceof DeepLinkDispatchActivity) {
                activity.finish();
            }
            if (activity instanceof ProductDetailsActivity && destination != Destination.PRODUCT_DETAILS) {
                activity.finish();
            }
            // Reaching recommendations clears the notification and triggers the refresh listeners.
            if (currentDestination.equals(Destination.RECOMMENDATIONS)) {
                clearRecommendationsNotification();
            }
            // Only product pages pass a screen id, taken from detail:id; others pass null.
            // Tracking is set up only after user details load, so its IllegalStateException is
            // caught here.
            String screenId = null;
            if (currentDestination.equals(Destination.PRODUCT_DETAILS)) {
                screenId = intent.getStringExtra("detail:id");
            }
            try {
                TrackingManager.getInstance().trackScreen(screenId);
            } catch (IllegalStateException e) {
                Log.d(NavigationManager.class.getSimpleName(), "Uninitialized TrackingManager instance, skip screen view tracking");
            }
        } else {
            Log.d(NavigationManager.class.getSimpleName(),
                    "Skipped navigation request to " + destination + ((extras != null) ? " with extras " + extras.toString() : "") +
                            " and multiple instances " + ((!newInstance) ? "not " : "") + "allowed");
        }
    }

    public void removeRefreshListener(RefreshListener listener) {

        if (refreshListeners != null) {
            refreshListeners.remove(listener);
        }

    }

    public void removeRecommendationListener(RecommendationsListener listener) {

        if (recommendationListeners != null) {
            recommendationListeners.remove(listener);
        }

    }

    public void showShortToast(String message) {

        showToast(message, Toast.LENGTH_LONG);
    }

    public void showShortToastById(int messageId) {

        showToastById(messageId, Toast.LENGTH_LONG);
    }

    /**
     * Returns null and sets nothing up when drawerLayout is null. Otherwise it wires the toggle
     * and menu selection to navigateToMenuItem and fills the header once own user details load.
     * navigationView must be non-null whenever drawerLayout is.
     */
    public DrawerLayout.DrawerListener setupNavigationDrawer(final Activity activity, final DrawerLayout drawerLayout, final Toolbar toolbar,
                                                             final NavigationView navigationView) {

        ActionBarDrawerToggle drawerToggle = null;
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(3);
            drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.action_open_side_menu, R.string.action_close_side_menu);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {

                    navigateToMenuItem(menuItem.getItemId());
                    drawerLayout.closeDrawers();
                    // Returning false means the tapped item is not shown as selected.
                    return false;
                }
            });

            // The header is filled in asynchronously, after the toggle has already been returned
            // to the caller.
            UserManager.getInstance().loadOwnUserDetails(true, new UserManager.ResultCallback<UserDetails>() {
                @Override
                public void onSuccess(final UserDetails result) {

                    final View header = navigationView.findViewById(R.id.menu_header);
                    if (header != null) {
                        final ImageView sideMenuHeaderBackground = (ImageView) header.findViewById(R.id.side_menu_header_background);
                        final TextView userName = (TextView) header.findViewById(R.id.screen_name);
                        userName.setText(result.getName());
                        // The profile picture URL is used only when it is non-empty; otherwise the
                        // placeholder avatar is loaded the same way.
                        if (result.getUserProfilePicture() != null && result.getUserProfilePicture().length() > 0) {
                            RequestCreator request = Picasso.with(sideMenuHeaderBackground.getContext()).load(result.getUserProfilePicture());
                            request.resize(sideMenuHeaderBackground.getWidth(), sideMenuHeaderBackground.getHeight());
                            request.centerCrop();
                            request.noFade();
                            request.into(sideMenuHeaderBackground);
                        } else {
                            RequestCreator request = Picasso.with(sideMenuHeaderBackground.getContext()).load(R.drawable.placeholder_avatar);
                            request.resize(sideMenuHeaderBackground.getWidth(), sideMenuHeaderBackground.getHeight());
                            request.centerCrop();
                            request.noFade();
                            request.into(sideMenuHeaderBackground);
                        }
                        // The header taps reuse the same menu ids as the drawer items, so they
                        // behave exactly like selecting those items.
                        header.findViewById(R.id.side_menu_own_reviews).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {

                                navigateToMenuItem(SideMenuItem.OWN_REVIEWS.getMenuId());
                                drawerLayout.closeDrawers();
                            }
                        });
                        header.findViewById(R.id.side_menu_own_ratings).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {

                                navigateToMenuItem(SideMenuItem.OWN_RATINGS.getMenuId());
                                drawerLayout.closeDrawers();
                            }
                        });
                        header.findViewById(R.id.side_menu_own_following).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {

                                navigateToMenuItem(SideMenuItem.OWN_FOLLOWING.getMenuId());
                                drawerLayout.closeDrawers();
                            }
                        });
                        header.findViewById(R.id.side_menu_own_followers).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {

                                navigateToMenuItem(SideMenuItem.OWN_FOLLOWERS.getMenuId());
                                drawerLayout.closeDrawers();
                            }
                        });
                        ((TextView) header.findViewById(R.id.reviews_counter)).setText(String.valueOf(ReviewManager.getInstance().getReviewCount()));
                        ((TextView) header.findViewById(R.id.ratings_counter)).setText(String.valueOf(RatingManager.getInstance().getRatingCount()));
                        ((TextView) header.findViewById(R.id.following_counter)).setText(String.valueOf(FollowManager.getInstance().getFollowingCount()));
                        ((TextView) header.findViewById(R.id.followers_counter)).setText(String.valueOf(FollowManager.getInstance().getFollowerCount()));
                    } else {
                        Log.d(NavigationManager.class.getSimpleName(), "Cannot find side menu header by id");
                    }
                }

                @Override
                public void onFailure() {
                    Log.d(NavigationManager.class.getSimpleName(),
                            "Unable to fetch user details...skipping side menu customisation");
                }
            });
        }
        return drawerToggle;
    }

    /**
     * Builds extras only for USER_RATINGS, USER_REVIEWS, FOLLOWING, FOLLOWERS and PROFILE, always
     * navigating with newInstance true. A null user does nothing, and any other destination is
     * only logged.
     */
    public void navigateToUser(final SocialUser socialUser, final Destination destination) {

        if (socialUser != null) {
            Bundle extras = null;
            switch (destination) {
                case USER_RATINGS:
                case USER_REVIEWS:
                    extras = new Bundle();
                    extras.putString("userId", socialUser.getUserId());
                    extras.putString("userName", socialUser.getName());
                    extras.putSerializable("activityType",
                            (destination.equals(Destination.USER_RATINGS)) ? UserActivitiesActivity.ActivityType.RATINGS
                                    : UserActivitiesActivity.ActivityType.REVIEWS);
                    break;
                case FOLLOWING:
                case FOLLOWERS:
                    extras = new Bundle();
                    extras.putSerializable("feedType",
                            (destination.equals(Destination.FOLLOWING)) ? UserFeedsActivity.FeedType.FOLLOWING
                                    : UserFeedsActivity.FeedType.FOLLOWERS);
                    extras.putString("userId", socialUser.getUserId());
                    extras.putString("userName", socialUser.getName());
                    extras.putString("userAvatarUrl", socialUser.getUserProfilePicture());
                    break;
                case PROFILE:
                    extras = new Bundle();
                    extras.putString("profile:userId", socialUser.getUserId());
                    break;
            }
            if (extras != null) {
                NavigationManager.getInstance().navigate(destination, extras, true);
            } else {
                Log.d(NavigationManager.class.getSimpleName(), "Unexpected configuration request in goToUserActivity");
            }
        }
    }

    /**
     * Unknown ids are ignored and LOGOUT logs out. Other items get extras where their screen needs
     * them, with own profile and feed items allowing a new instance. Items handled by the default
     * branch navigate with null extras and so get no intent action.
     */
    public void navigateToMenuItem(final int menuItemId) {

        final SideMenuItem menuItem = SideMenuItem.fromMenuId(menuItemId);
        if (menuItem != null) {
            if (menuItem.equals(SideMenuItem.LOGOUT)) {
                logout();
            } else {
                Bundle extras = null;
                boolean newInstance = false;
                switch (menuItem) {
                    case OWN_PROFILE:
                        extras = new Bundle();
                        extras.putString("profile:userId", UserManager.getInstance().getOwnUserId());
                        newInstance = true;
                        break;
                    case OWN_RATINGS:
                    case OWN_REVIEWS:
                        extras = new Bundle();
                        extras.putString("userId", UserManager.getInstance().getOwnUserId());
                        extras.putSerializable("activityType",
                                (menuItem.equals(SideMenuItem.OWN_RATINGS)) ? UserActivitiesActivity.ActivityType.RATINGS
                                        : UserActivitiesActivity.ActivityType.REVIEWS);
                        break;
                    case SHARED_RECOMMENDATIONS:
                        extras = new Bundle();
                        extras.putSerializable("sharedTab", SharedRecommendationsActivity.SharedTab.MATCHES);
                        break;
                    case OWN_FOLLOWING:
                    case OWN_FOLLOWERS:
                    case CONNECTIONS:
                        extras = new Bundle();
                        // Own user details must already be loaded, since their id, name and
                        // picture fill the feed extras.
                        final UserDetails details = UserManager.getInstance().getOwnUserDetails();
                        extras.putSerializable("feedType",
                                (menuItem.equals(SideMenuItem.OWN_FOLLOWING)) ? UserFeedsActivity.FeedType.FOLLOWING
                                        : ((menuItem.equals(SideMenuItem.OWN_FOLLOWERS)) ? UserFeedsActivity.FeedType.FOLLOWERS
                                        : UserFeedsActivity.FeedType.NEWS));
                        extras.putString("userId", details.getUserId());
                        extras.putString("userName", details.getName());
                        extras.putString("userAvatarUrl", details.getUserProfilePicture());
                        newInstance = true;
                        break;
                    default:
                }
                // The selection is tracked before navigation, so it is logged even if navigate
                // then skips the request.
                trackMenuSelection(true, menuItem.getDestination());
                getInstance().navigate(menuItem.getDestination(), extras, newInstance);
            }
        }
    }

    /**
     * Logs a CoreUI event labelled Menu or Toolbar with the destination title, and only logs when
     * tracking is not initialized.
     */
    private void trackMenuSelection(final boolean fromLeftSide, final Destination destination) {

        try {

            TrackingManager.getInstance().logEvent("CoreUI", (fromLeftSide) ? "Menu" : "Toolbar", destination.getTitle());
        } catch (final IllegalStateException e) {
            Log.d(NavigationManager.class.getSimpleName(), "Cannot track menu option click due to not initialized Tracking Manager");
        }
    }

    /**
     * Rebuilds session state for an activity opened without startSession, using the stored own
     * user id; success ends in initCallback.onInitialized. Unlike startSession, it only resets
     * UserManager rather than calling resetState. With no stored id, it shows an error and opens
     * the splash screen.
     */
    public void initializeAndStart(final Activity activity, final InitCallback initCallback) {

        navigating = true;
        final String userId = UserManager.getStoredOwnUserId(activity);
        if (userId != null) {
            UserManager.clearInstance();
            UserManager.setOwnUserId(userId);
            CategoryManager.addListener(new ActivitySessionCallback(this, activity, initCallback));
        } else {
            navigating = false;
            showShortToastById(R.string.error_itcher_user_init);
            goToSplash(activity);
        }
    }

    /**
     * Opens the splash screen in a fresh task from any Context. Unlike logout, it keeps stored
     * login keys and manager state.
     */
    public void goToSplash(Context context) {

        Intent intent = new Intent(context, Destination.SPLASH.getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The list is created on first use, and a listener already present (by equals) is not added
     * twice.
     */
    public void addRefreshListener(RefreshListener listener) {

        if (refreshListeners == null) {
            refreshListeners = new ArrayList<>();
        }
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }

    }

    public void addRecommendationListener(RecommendationsListener listener) {

        if (recommendationListeners == null) {
            recommendationListeners = new ArrayList<>();
        }
        if (!recommendationListeners.contains(listener)) {
            recommendationListeners.add(listener);
        }

    }

    /**
     * Uses the application context, so the toast is not tied to the current activity's lifetime.
     * Nothing happens without an activity.
     */
    public void showToast(String message, int duration) {

        if (activity != null) {
            final Toast toast = Toast.makeText(activity.getApplicationContext(), message, duration);
            final ViewGroup toastView = (ViewGroup) toast.getView();
            // The toast is shown only when its view's first child is a TextView; that view is
            // centred and resized from a dimension resource.
            if (toastView != null && toastView.getChildAt(0) instanceof TextView) {
                final TextView messageTextView = (TextView) toastView.getChildAt(0);
                messageTextView.setGravity(Gravity.CENTER);
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        activity.getResources().getDimensionPixelSize(R.dimen.toast_text_size));
                toast.show();
            }
        }
    }

    /**
     * A no-op without an activity, since the string is read from its resources.
     */
    public void showToastById(int messageId, int duration) {

        if (activity != null) {
            showToast(activity.getResources().getString(messageId), duration);
        }
    }

    /**
     * Invalid statuses, or events with no current activity, are ignored.
     */
    @Override
    public void onRecommendations(RecommendationsStatus status) {

        if (status.isValid() && activity != null) {
            // No snackbar is shown over GroupRecommendationsActivity, but recommendation listeners
            // are still notified.
            if (!(activity instanceof GroupRecommendationsActivity)) {
                showNewRecommendationsSnackbar();
            }
            if (recommendationListeners != null) {
                for (final RecommendationsListener listener : recommendationListeners) {
                    listener.onRecommendationsChanged();
                }
            }
        }
    }

    @Override
    public void onGroupRecommendations(GroupRecommendationsStatus status) {

    }
}
