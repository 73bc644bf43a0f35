/*
 * Shows shared recommendations in a ViewPager with MATCHES and INVITATIONS tabs, after first
 * settling any group invitation carried by the launching intent. onCreate binds the views, then
 * initNavigation sets up the drawer and calls handleIntent. If a manager call throws
 * IllegalStateException, NavigationManager is recreated and that same setup runs once it reports
 * initialized. handleIntent acts only on the "itcher:shared_recommendations" action: an
 * "invitation:id" is matched against pending invitations and accepted, an "invitation:token" is
 * redeemed, and otherwise pending invitations decide the starting tab. Every branch ends in
 * setupTabs, which reports through FlowCallback whether tabs were built; the nested static
 * callbacks chain the asynchronous steps, each carrying the activity, the FlowCallback and the
 * requested tab.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.SharedRecommendationsPagerAdapter;
import com.talbelio.itcher.fragments.group.CreateGroupBottomSheetFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.PendingInvitation;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.utils.NetworkUtils;
import com.talbelio.itcher.views.widgets.ItcherAppBarLayout;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SharedRecommendationsActivity extends AppCompatActivity {

    /**
     * Passed in the intent as the Serializable extra "sharedTab"; the pager adapter maps each
     * value to a page index.
     */
    public enum SharedTab {
        MATCHES,
        INVITATIONS
    }

    /**
     * Static, so every instance shares it; onNewIntent reads it and expandAppBar clears it.
     */
    private static boolean shouldExpandAppBar;

    protected DrawerLayout drawerLayout;
    protected NavigationView sideMenu;

    private TextView recsOptionView;
    private View loadingPanel;
    private ItcherAppBarLayout appBarLayout;

    private ViewPager viewPager;
    private SharedRecommendationsPagerAdapter tabsAdapter;

    /**
     * Needs appBarLayout, drawerLayout and sideMenu already bound; the result for the first intent
     * is ignored through an empty callback.
     */
    private void initNavigation() {
        NavigationManager.getInstance().setupNavigationDrawer(this, drawerLayout, this.appBarLayout.getToolbar(), sideMenu);
        this.handleIntent(this.getIntent(), new FlowCallback() {
            @Override
            public void onComplete(boolean setup) {
            }
        });
    }

    public void expandAppBar() {
        this.appBarLayout.setExpanded(true);
        // Cleared so a later new intent does not expand the bar again unless the flag is set once
        // more.
        shouldExpandAppBar = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_shared_recommendations);

        this.appBarLayout = (ItcherAppBarLayout) this.findViewById(R.id.appbarlayout);
        if (this.appBarLayout != null) {
            this.appBarLayout.attach(SharedRecommendationsActivity.this);
            setSupportActionBar(this.appBarLayout.getToolbar());
        }

        this.recsOptionView = (TextView) this.findViewById(R.id.shared_recommendations_section_title_bar_recs_option);
        if (this.recsOptionView != null) {
            this.recsOptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reload flag is set before navigating so the recommendations screen
                    // reloads when it receives the new intent.
                    RecommendationsActivity.setReloadOnNewIntent(true);
                    NavigationManager.getInstance().navigateTo(NavigationManager.Destination.RECOMMENDATIONS);
                }
            });
        }

        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.sideMenu = (NavigationView) this.findViewById(R.id.side_menu);

        this.loadingPanel = this.findViewById(R.id.product_listing_spinner_loading_panel);
        if (this.loadingPanel != null) {
            // Consume all touches so the views below the loading panel cannot be used
            this.loadingPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true marks every touch as handled, which is what blocks the views
                    // underneath.
                    return true;
                }
            });
        }

        this.viewPager = (ViewPager) this.findViewById(R.id.shared_recommendations_viewpager);

        // Per the log text, an IllegalStateException here means the managers are not set up; the
        // catch rebuilds NavigationManager and repeats the refresh and navigation setup in
        // onInitialized.
        try {
            if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
                NavigationManager.getInstance().showToastById(R.string.error_no_network, Toast.LENGTH_SHORT);
            }

            final CategoryManager catManager = CategoryManager.getInstance();
            // Refresh and navigation setup run only when a CategoryManager instance exists.
            if (catManager != null) {
                this.appBarLayout.refreshState();
                this.initNavigation();
            }
        } catch (IllegalStateException ex) {
            Log.d("SharedRecsActivity", "Navigation Manager was NULL! Trying to recreate the managers.");
            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    // Setup runs in the callback only when the drawer layout was found in
                    // onCreate.
                    if (drawerLayout != null) {
                        appBarLayout.refreshState();
                        initNavigation();
                    }
                }
            });
        }

        this.appBarLayout.setBarType(ItcherAppBarLayout.BarType.SHARED_RECOMMENDATIONS);

        this.findViewById(R.id.create_group_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet opens only when the user's own details are already loaded; otherwise
                // the tap does nothing.
                if (UserManager.hasOwnUserDetails()) {
                    new CreateGroupBottomSheetFragment().show(getSupportFragmentManager(), "CreateGroupDialFragment");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        this.handleIntent(intent, new FlowCallback() {
            @Override
            public void onComplete(boolean setup) {
                // The bar expands only when this intent did not rebuild the tabs and the shared
                // flag is set.
                if (!setup && shouldExpandAppBar) {
                    expandAppBar();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void handleIntent(Intent intent, final FlowCallback callback) {
        // Any other action, or a null intent, completes with false and leaves the tabs unchanged.
        if ((intent != null) && ("itcher:shared_recommendations".equals(intent.getAction()))) {
            // Null when the extra is absent, in which case setupTabs shows the missing-params
            // toast and returns false.
            final SharedTab tab = (SharedTab) intent.getSerializableExtra("sharedTab");
            if (intent.hasExtra("invitation:id")) {
                final String invitationId = intent.getStringExtra("invitation:id");
                UserGroupManager.getInstance().getPendingInvitations(new PendingInvitationCallback(this, invitationId, callback, tab), true);
            } else if (intent.hasExtra("invitation:token")) {
                final String invitationToken = intent.getStringExtra("invitation:token");
                UserGroupManager.getInstance().redeemInvitation(invitationToken, new InvitationTokenCallback(this, callback, tab));
            } else {
                UserGroupManager.getInstance().getPendingInvitations(new UserGroupManager.ResultCallback<List<PendingInvitation>>() {
                    @Override
                    public void onSuccess(List<PendingInvitation> result) {
                        // Any pending invitation overrides the requested tab; for example, a
                        // request for MATCHES with two pending invitations opens INVITATIONS.
                        if (result.size() > 0) {
                            callback.onComplete(setupTabs(SharedTab.INVITATIONS));
                        } else {
                            callback.onComplete(setupTabs(tab));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Log.d("SharedRecsActivity", "SharedRecommendations standard flow - UserGroupManager error while checking pending invitations\n" + message);
                        NavigationManager.getInstance().showShortToast(getString(R.string.error_cannot_load_invitations));
                        // A failed check still builds the tabs, using the tab from the intent.
                        callback.onComplete(setupTabs(tab));
                    }
                }, true);
            }
        } else {
            callback.onComplete(false);
        }
    }

    /**
     * Returns true whenever defaultTab is non-null, even if the tab layout is missing and no page
     * is selected. Each call installs a new adapter, replacing the previous one.
     */
    private boolean setupTabs(SharedTab defaultTab) {
        boolean result;
        if (defaultTab != null) {
            result = true;
            this.tabsAdapter = new SharedRecommendationsPagerAdapter(this.getSupportFragmentManager(), this);
            this.viewPager.setAdapter(this.tabsAdapter);

            final TabLayout tabLayout = (TabLayout) this.findViewById(R.id.shared_recommendations_tabs);
            if (tabLayout != null) {
                tabLayout.setupWithViewPager(this.viewPager);
                // The adapter's indexOf turns the enum into the page position passed to
                // setCurrentItem.
                final int tabPos = this.tabsAdapter.indexOf(defaultTab);
                this.viewPager.setCurrentItem(tabPos);
            } else {
                Log.d("SharedRecsActivity", "Could not find tab layout by id");
            }
        } else {
            Log.d("SharedRecsActivity", "Missing init params");
            NavigationManager.getInstance().showShortToastById(R.string.error_missing_shared_recs_init_params);
            result = false;
        }
        return result;
    }

    /**
     * Receives true when setupTabs built the tabs and false when nothing was set up.
     */
    interface FlowCallback {
        void onComplete(boolean setup);
    }

    /**
     * Redeems an invitation token, then refreshes the user's own groups; the tabs are built only
     * after that refresh ends, whether it succeeds or fails.
     */
    static class InvitationTokenCallback implements UserGroupManager.ResultCallback<Map<String, Boolean>> {
        final SharedRecommendationsActivity activity;
        final FlowCallback callback;
        final SharedTab tab;

        InvitationTokenCallback(SharedRecommendationsActivity activity, FlowCallback callback, SharedTab tab) {
            this.activity = activity;
            this.callback = callback;
            this.tab = tab;
        }

        @Override
        public void onSuccess(Map<String, Boolean> data) {
            NavigationManager.getInstance().showShortToast(this.activity.getString(R.string.invitation_accepted));
            UserGroupManager.getInstance().getOwnGroups(null, new TokenGroupsRefreshCallback(this));
        }

        @Override
        public void onError(String message) {
            Log.d("SharedRecsActivity", "SharedRecommendations intent invitation handling - UserGroupManager error\n" + message);
            // Shows the manager's error message as given, then builds the tabs with the requested
            // tab.
            NavigationManager.getInstance().showShortToast(message);
            this.callback.onComplete(this.activity.setupTabs(this.tab));
        }

        /**
         * Both outcomes of the groups refresh end the flow the same way, through setupTabs with
         * the original tab.
         */
        static class TokenGroupsRefreshCallback implements UserGroupManager.ResultCallback<Collection<UserGroupDetails>> {
            final InvitationTokenCallback tokenCallback;

            TokenGroupsRefreshCallback(InvitationTokenCallback tokenCallback) {
                this.tokenCallback = tokenCallback;
            }

            @Override
            public void onSuccess(Collection<UserGroupDetails> result) {
                this.tokenCallback.callback.onComplete(this.tokenCallback.activity.setupTabs(this.tokenCallback.tab));
            }

            @Override
            public void onError(String message) {
                Log.d("SharedRecsActivity", "SharedRecommendations intent invitation token handling get groups refresh - UserGroupManager error\n" + message);
                this.tokenCallback.callback.onComplete(this.tokenCallback.activity.setupTabs(this.tokenCallback.tab));
            }
        }
    }

    /**
     * Looks up the intent's invitation id among pending invitations. When it is found, the tabs
     * are built later by the acceptance chain; otherwise they are built here.
     */
    static class PendingInvitationCallback implements UserGroupManager.ResultCallback<List<PendingInvitation>> {
        final SharedRecommendationsActivity activity;
        final String invitationId;
        final FlowCallback callback;
        final SharedTab tab;

        PendingInvitationCallback(SharedRecommendationsActivity activity, String invitationId, FlowCallback callback, SharedTab tab) {
            this.activity = activity;
            this.invitationId = invitationId;
            this.callback = callback;
            this.tab = tab;
        }

        @Override
        public void onSuccess(List<PendingInvitation> result) {
            boolean found = false;
            if (result != null) {
                // The loop does not stop at a match, so each entry carrying this id starts its own
                // acknowledgement.
                for (PendingInvitation invitation : result) {
                    if (invitation.getInvitationId().equals(this.invitationId)) {
                        found = true;
                        UserGroupManager.getInstance().acknowledgeInvitation(this.invitationId, true, new AcceptInvitationCallback(this));
                    }
                }
            }
            // An unknown id, or a null list, shows the bad-invitation toast and builds the tabs
            // with the requested tab.
            if (!found) {
                NavigationManager.getInstance().showShortToast(this.activity.getString(R.string.deep_linking_bad_invitation));
                this.callback.onComplete(this.activity.setupTabs(this.tab));
            }
        }

        @Override
        public void onError(String message) {
            // A lookup error is handled like an unknown id.
            Log.d("SharedRecsActivity", "SharedRecommendations intent invitation handling - UserGroupManager error\n" + message);
            NavigationManager.getInstance().showShortToast(this.activity.getString(R.string.deep_linking_bad_invitation));
            this.callback.onComplete(this.activity.setupTabs(this.tab));
        }

        /**
         * After the invitation is acknowledged it refreshes own groups before building tabs; if
         * acknowledging fails, the manager's message is shown and the tabs are built at once.
         */
        static class AcceptInvitationCallback implements UserGroupManager.ResultCallback<UserGroupManager.InvitationResult> {
            final PendingInvitationCallback pendingCallback;

            AcceptInvitationCallback(PendingInvitationCallback pendingCallback) {
                this.pendingCallback = pendingCallback;
            }

            @Override
            public void onSuccess(UserGroupManager.InvitationResult result) {
                NavigationManager.getInstance().showShortToast(this.pendingCallback.activity.getString(R.string.invitation_accepted));
                UserGroupManager.getInstance().getOwnGroups(null, new GroupsRefreshCallback(this));
            }

            @Override
            public void onError(String message) {
                Log.d("SharedRecsActivity", "SharedRecommendations intent invitation handling - UserGroupManager error\n" + message);
                NavigationManager.getInstance().showShortToast(message);
                this.pendingCallback.callback.onComplete(this.pendingCallback.activity.setupTabs(this.pendingCallback.tab));
            }

            /**
             * The last step in the id chain; success and failure both end with setupTabs using the
             * tab from the original intent.
             */
            static class GroupsRefreshCallback implements UserGroupManager.ResultCallback<Collection<UserGroupDetails>> {
                final AcceptInvitationCallback acceptCallback;

                GroupsRefreshCallback(AcceptInvitationCallback acceptCallback) {
                    this.acceptCallback = acceptCallback;
                }

                @Override
                public void onSuccess(Collection<UserGroupDetails> result) {
                    this.acceptCallback.pendingCallback.callback.onComplete(this.acceptCallback.pendingCallback.activity.setupTabs(this.acceptCallback.pendingCallback.tab));
                }

                @Override
                public void onError(String message) {
                    Log.d("SharedRecsActivity", "SharedRecommendations intent invitation handling post get groups refresh - UserGroupManager error\n" + message);
                    this.acceptCallback.pendingCallback.callback.onComplete(this.acceptCallback.pendingCallback.activity.setupTabs(this.acceptCallback.pendingCallback.tab));
                }
            }
        }
    }
}
