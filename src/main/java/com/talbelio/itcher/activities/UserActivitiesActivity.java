/*
 * Shows one user's reviews or ratings as a product list with a category filter. onCreate finds the
 * views and sets up the toolbar for signed-in users or guests. It then applies the launching
 * intent, which needs the action itcher:userActivities, an activityType extra and a userId, plus
 * either a userName or the signed-in user's own id. An accepted intent stores the type, id and
 * name, sets a title, attaches the filter widget to the recycler and resets its category. If a
 * NavigationManager call throws IllegalStateException, the managers are recreated and the intent
 * is applied once they report ready.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.CategoryFilterWidget;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.utils.NetworkUtils;
import com.talbelio.itcher.views.ProductRecyclerView;

public class UserActivitiesActivity extends AppCompatActivity {
    /**
     * Selects which activities are listed: it comes from the activityType extra and picks the
     * filter widget type, the title and the placeholder strings.
     */
    public enum ActivityType {REVIEWS, RATINGS}

    // views
    private ProductRecyclerView recyclerView;
    private CategoryFilterWidget filterWidget;
    private Toolbar toolbar;
    private TextView activityNameView;
    private View loadingPanel;
    private View placeholderPanel;
    private ImageButton backButton;

    /**
     * Set from the intent extras in applyIntent, then read by the getters and by
     * setPlaceholderVisible.
     */
    private String userId;
    private String userName;
    private ActivityType activityType;

    /**
     * Does nothing when the layout has no loading panel.
     */
    public void setLoadingVisible(boolean visible) {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set as soon as an intent with an activityType extra arrives, even if that intent is then
     * rejected; null before then.
     */
    public ActivityType getActivityType() {
        return activityType;
    }

    public String getProfileUserId() {
        return userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_activities);

        // filterWidget is a fragment found through the support fragment manager, not a view.
        recyclerView = (ProductRecyclerView) this.findViewById(R.id.product_listing_recycler);
        filterWidget = (CategoryFilterWidget) getSupportFragmentManager().findFragmentById(R.id.product_listing_category_filter_widget);

        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            backButton = (ImageButton) toolbar.findViewById(R.id.action_back);

            final View joinButton = (View) toolbar.findViewById(R.id.join_button);
            // Signed-in users get a back button that finishes the activity, and guests get a join
            // button that calls NavigationManager's logout; both buttons are expected in the
            // toolbar.
            if (UserManager.hasOwnUserDetails()) {
                joinButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else {
                backButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        NavigationManager.getInstance().logout();
                    }
                });
            }
        }

        activityNameView = (TextView) this.findViewById(R.id.user_activity_name);
        placeholderPanel = findViewById(R.id.no_activities_placeholder_panel);
        this.loadingPanel = findViewById(R.id.product_listing_spinner_loading_panel);
        if (this.loadingPanel != null) {
            this.loadingPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // swallow touches so the views underneath the loading panel don't receive them
                    return true;
                }
            });
        }

        // If the NavigationManager call below throws IllegalStateException, control skips the
        // network check and the intent handling and goes to the catch.
        try {
            NavigationManager.getInstance();
            // With no network only a toast is shown; the intent is still applied.
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                NavigationManager.getInstance().showToastById(R.string.error_no_network, Toast.LENGTH_SHORT);
            }

            applyCurrentIntent();
        } catch (IllegalStateException e) {
            Log.d("UserActsActivity", "Navigation Manager was NULL! Trying to recreate the managers.");
            // Recreates the manager, then waits to apply the intent until initialization calls
            // back.
            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    // onDestroy sets recyclerView to null, so an init callback that arrives after
                    // destruction does nothing.
                    if (recyclerView != null) {
                        applyCurrentIntent();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the recycler before dropping the view references; the nulled recyclerView is
        // what the init callback's guard checks.
        recyclerView.release();
        recyclerView = null;
        filterWidget = null;
        toolbar = null;
        backButton = null;
        loadingPanel = null;
        placeholderPanel = null;
        activityNameView = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The result is ignored here, so a rejected new intent shows no toast, unlike the
        // launching one; fields already read from it may still have been overwritten.
        applyIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void applyCurrentIntent() {
        // applyIntent returns false for a null intent, another action, a missing activityType or
        // userId, or no title; each of these shows the same toast.
        if (!applyIntent(getIntent())) {
            Log.d("UserActsActivity", "handleIntent() was not valid");
            NavigationManager.getInstance().showShortToastById(R.string.error_cannot_configure_user_activities);
        }
    }

    private boolean applyIntent(final Intent intent) {
        if (intent != null) {
            if ("itcher:userActivities".equals(intent.getAction())) {
                // A missing activityType extra gives null, so the intent is rejected.
                ActivityType activityType = (ActivityType) intent.getSerializableExtra("activityType");
                if (activityType != null) {
                    this.activityType = activityType;
                    final boolean isRatings = activityType.equals(ActivityType.RATINGS);

                    final String userId = intent.getStringExtra("userId");
                    this.userId = userId;

                    final String userName = intent.getStringExtra("userName");
                    this.userName = userName;

                    String userActivityTitle = null;
                    // The user's own profile gets the fixed own-ratings or own-reviews title; any
                    // other user needs a userName to format a title, otherwise the title stays
                    // null and the intent is rejected.
                    if (UserManager.hasOwnUserDetails() && UserManager.getInstance().getOwnUserId().equals(userId)) {
                        userActivityTitle = getResources().getString(isRatings ? R.string.title_section_own_ratings : R.string.title_section_own_reviews);
                    } else if (userName != null) {
                        // Example: for "James" endsWithS is true and an empty string fills the
                        // second format slot; for "Anna" the placeholder_s resource fills it.
                        final boolean endsWithS = userName.endsWith("s");
                        userActivityTitle = String.format(getResources().getString(isRatings ? R.string.title_section_user_ratings : R.string.title_section_user_reviews), userName, endsWithS ? "" : getResources().getString(R.string.placeholder_s));
                    }

                    // userId must be present; for other users the check above has already required
                    // a userName.
                    if (userId != null && userActivityTitle != null) {
                        // The widget is attached to the recycler first, the recycler then gets the
                        // profile id, and applyCategory(null) runs last on that configured pair.
                        this.filterWidget.attach(isRatings ? CategoryFilterWidget.WidgetType.USER_RATINGS : CategoryFilterWidget.WidgetType.USER_REVIEWS, this.recyclerView);
                        this.recyclerView.setProfileUserId(userId);
                        this.filterWidget.applyCategory(null);
                        if (this.activityNameView != null) {
                            this.activityNameView.setText(userActivityTitle);
                        }
                        // the intent was accepted
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Delegates to the recycler's reload; recyclerView is null after onDestroy.
     */
    public void refreshList() {
        this.recyclerView.reload();
    }

    /**
     * Needs an applied intent, because activityType is dereferenced. Picks one of four title and
     * subtitle pairs, by own user versus another user and ratings versus reviews; only the
     * other-user subtitle is formatted, with userName.
     */
    public void setPlaceholderVisible(boolean visible) {
        if (this.placeholderPanel != null) {
            String placeholderTitle;
            String placeholderSubtitle;

            if (UserManager.hasOwnUserDetails() && UserManager.getInstance().getOwnUserId().equals(this.userId)) {
                placeholderTitle = getResources().getString(this.activityType.equals(ActivityType.RATINGS) ? R.string.label_no_own_ratings_title : R.string.label_no_own_reviews_title);
                placeholderSubtitle = getResources().getString(this.activityType.equals(ActivityType.RATINGS) ? R.string.label_no_own_ratings_subtitle : R.string.label_no_own_reviews_subtitle);
            } else {
                placeholderTitle = getResources().getString(this.activityType.equals(ActivityType.RATINGS) ? R.string.label_no_ratings_title : R.string.label_no_reviews_title);
                placeholderSubtitle = String.format(getResources().getString(this.activityType.equals(ActivityType.RATINGS) ? R.string.label_no_ratings_subtitle : R.string.label_no_reviews_subtitle), this.userName);
            }

            ((TextView) this.placeholderPanel.findViewById(R.id.no_content_title)).setText(placeholderTitle);
            ((TextView) this.placeholderPanel.findViewById(R.id.no_content_subtitle)).setText(placeholderSubtitle);
            this.placeholderPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
