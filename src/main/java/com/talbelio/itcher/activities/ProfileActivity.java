package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.CategoryWidget;
import com.talbelio.itcher.fragments.UserProfileWidget;
import com.talbelio.itcher.views.ProfileListsRecyclerView;
import com.talbelio.itcher.views.widgets.ItcherAppBarLayout;

/**
 * A user's profile: the UserProfileWidget header over the user's lists. It is configured by an
 * intent with the action "itcher:profile" and the extra "profile:userId".
 */
public class ProfileActivity extends ProductListingActivity {

    private UserProfileWidget profileWidget;
    private ProfileListsRecyclerView listsRecyclerView;
    private View noListsPlaceholder;
    private String profileUserId;

    public String getProfileUserId() {
        return profileUserId;
    }

    public void showLoading(boolean loading) {
        setLoadingVisible(loading);
    }

    public void showNoListsPlaceholder(boolean show) {
        if (noListsPlaceholder != null) {
            noListsPlaceholder.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appBarLayout.setBarType(ItcherAppBarLayout.BarType.PROFILE);
        // The hidden category widget still hears rating changes, so it needs a widget type.
        categoryWidget.attachToRecycler(CategoryWidget.WidgetType.BROWSE, null, null);

        profileWidget = (UserProfileWidget) getSupportFragmentManager().findFragmentById(R.id.user_profile_widget);
        listsRecyclerView = (ProfileListsRecyclerView) findViewById(R.id.profile_lists_recycler);
        noListsPlaceholder = findViewById(R.id.no_lists_placeholder_panel);
        applyIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        applyIntent(intent);
    }

    /**
     * Shows the profile of the intent's user: the header and the lists are loaded for that id.
     */
    private void applyIntent(Intent intent) {
        if (intent != null && "itcher:profile".equals(intent.getAction())) {
            final String userId = intent.getStringExtra("profile:userId");
            if (userId != null) {
                profileUserId = userId;
                listsRecyclerView.setProfileId(userId);
                profileWidget.setRecyclerView(listsRecyclerView);
                listsRecyclerView.fetchItems();
            }
        }
    }

    @Override
    protected void onDestroy() {
        listsRecyclerView.release();
        listsRecyclerView = null;
        profileWidget = null;
        noListsPlaceholder = null;
        super.onDestroy();
    }
}
