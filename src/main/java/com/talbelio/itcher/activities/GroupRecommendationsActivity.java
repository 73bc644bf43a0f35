/*
 * Shows one user group's recommendations in a tabbed pager whose pages are indexed by Section,
 * with an app bar carrying the group header, a category nav widget and a side drawer. onCreate
 * registers the app bar and nav widget as each other's listeners, then registers page and group
 * listeners and builds the drawer. The drawer step reads the launching intent, which creates the
 * pager adapter and tabs and stores the group details. Group events from UserGroupManager refetch
 * or replace those details and redraw the header. updateRecommendations passes filter lists on to
 * the recommendations fragment.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.GroupRecommendationsPagerAdapter;
import com.talbelio.itcher.fragments.CategoryWidget;
import com.talbelio.itcher.fragments.RecommendationNavWidget;
import com.talbelio.itcher.fragments.group.GroupRecommendationsFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.utils.NetworkUtils;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.widgets.CheckableImageView;
import com.talbelio.itcher.views.widgets.ItcherAppBarLayout;
import com.talbelio.itcher.views.widgets.Refreshable;
import com.talbelio.itcher.views.widgets.ViewHandler;

import java.util.List;

public class GroupRecommendationsActivity extends AppCompatActivity implements GroupRecommendationsFragment.RecyclerViewListener, UserGroupManager.GroupListener {

    /**
     * Static, so shared by every instance of this screen; resetScroll clears it, and onNewIntent
     * only resets scrolling while it is set.
     */
    private static boolean resetPending;

    private RecommendationNavWidget navWidget;
    private ItcherAppBarLayout appBar;

    protected DrawerLayout drawerLayout;
    /**
     * Returned by NavigationManager in setupDrawer and kept so onDestroy can detach it from the
     * drawer layout.
     */
    protected DrawerLayout.DrawerListener drawerToggle;
    protected NavigationView sideMenu;

    private ViewPager pager;
    private GroupRecommendationsPagerAdapter adapter;
    private TabLayout tabs;
    private CheckableImageView ratedToggle;
    /**
     * Null until handleIntent3 reads a group from an intent; refreshGroupDetails, onGroupUpdated
     * and onRecyclerViewAttached dereference it.
     */
    private UserGroupDetails groupDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_recommendations);
        bindNavWidget();

        // Each widget is registered as the other's listener through casts, so the nav widget must
        // implement Refreshable and ViewHandler, and the bar must implement FiltersListener and
        // CategoryChangeListener.
        appBar = (ItcherAppBarLayout) findViewById(R.id.appbarlayout);
        if (appBar != null) {
            appBar.attach(this);
            appBar.setBarType(ItcherAppBarLayout.BarType.GROUP_RECOMMENDATIONS);
            appBar.addCategoryBackListener((Refreshable) navWidget);
            navWidget.setFiltersListener((RecommendationNavWidget.FiltersListener) appBar);
            navWidget.addChangeListener((CategoryWidget.CategoryChangeListener) appBar);
            appBar.addViewClickListener((ViewHandler) navWidget);
            setSupportActionBar(appBar.getToolbar());
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        sideMenu = (NavigationView) findViewById(R.id.side_menu);
        pager = (ViewPager) findViewById(R.id.group_recommendations_viewpager);

        // An IllegalStateException from the manager lookups here jumps to the catch block. That
        // block re-initializes NavigationManager and repeats the same three setup steps once it
        // reports ready.
        try {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                NavigationManager.getInstance().showToastById(R.string.error_no_network, Toast.LENGTH_SHORT);
            }

            final CategoryManager catManager = CategoryManager.getInstance();
            // Setup is skipped entirely when CategoryManager has no instance.
            if (catManager != null) {
                // registerListeners runs before setupDrawer, so the page listener is in place
                // before handleIntent3 creates the adapter and selects the starting page.
                appBar.refreshState();
                registerListeners();
                setupDrawer();
            }
        } catch (IllegalStateException ise) {
            Log.d("GroupRecsActivity", "Navigation Manager was NULL! Trying to recreate the managers.");

            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    // onDestroy nulls drawerLayout, so this check skips setup when the screen was
                    // destroyed before the managers finished starting.
                    if (drawerLayout != null) {
                        appBar.refreshState();
                        registerListeners();
                        setupDrawer();
                    }
                }
            });
        }
    }

    private void setupDrawer() {
        drawerToggle = NavigationManager.getInstance().setupNavigationDrawer(this, drawerLayout, appBar.getToolbar(), sideMenu);
        // handleIntent3 builds the pager for the launching intent and reports whether that intent
        // held a group. A false result only shows an error toast, and the screen stays open.
        if (!handleIntent3(getIntent())) {
            Log.d("GroupRecsActivity", "handleIntent() was not valid, do not open");
            NavigationManager.getInstance().showShortToastById(R.string.error_cannot_configure_group_recommendations);
        }

    }

    private void bindNavWidget() {
        navWidget = (RecommendationNavWidget) getSupportFragmentManager().findFragmentById(R.id.recommendations_nav_widget);
    }

    private void registerListeners() {
        if (pager != null) {
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The app bar with the group header is shown on both pages. The nav panel
                    // narrows the RECOMMENDATIONS list, so it is shown only while that page is
                    // current.
                    if (adapter != null) {
                        // True when the selected page is the one the adapter maps to SELECTION;
                        // for example, if SELECTION is index 1, selecting page 1 hides the panel
                        // and page 0 shows it.
                        boolean isSharingEnabled = adapter.indexOf(Section.SELECTION) == position;
                        if (isSharingEnabled) {
                            adapter.getCachedFragment(position);
                        }
                        appBar.setRecommendationsBarHidden(false);
                        navWidget.setPanelVisible(!isSharingEnabled);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // A missing UserGroupManager is only logged, and the screen then receives no group events.
        try {
            UserGroupManager.getInstance().addGroupListener(this);
        } catch (IllegalStateException ise) {
            Log.d("GroupRecsActivity","Cannot register SharedRecsChange listener");
        }
    }

    /**
     * Fetches the group again by the current id. A non-null result replaces groupDetails and
     * redraws the header; an error is only logged and the old details stay.
     */
    private void refreshGroupDetails() {
        UserGroupManager.getInstance().getGroup(groupDetails.getGroupId(), new UserGroupManager.ResultCallback<UserGroupDetails>() {
            @Override
            public void onSuccess(UserGroupDetails result) {
                if (result != null) {
                    GroupRecommendationsActivity.this.groupDetails = result;
                    appBar.populateGroupHeader();
                }
            }

            @Override
            public void onError(String errorMessage) {
                Log.d("GroupRecsActivity","Failed to refresh group details");
            }
        });
    }

    public UserGroupDetails getGroupDetails() {
        return groupDetails;
    }

    /**
     * Expands the app bar, resets the nav widget and clears the shared pending flag.
     */
    public void resetScroll() {
        appBar.setExpanded(true);
        navWidget.resetState(true, true);
        resetPending = false;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed only while the nav panel is open at its root level; in every other
        // state it behaves as normal.
        if (!navWidget.isPanelOpen() || !navWidget.isRootLevel()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are detached and views and widgets are nulled before super.onDestroy.
        pager.removeOnPageChangeListener(pageChangeListener);
        if (tabs != null) {
            tabs.removeOnTabSelectedListener(tabSelectedListener);
        }
        pager = null;
        adapter = null;
        tabs = null;
        navWidget = null;
        appBar.unbindListeners();
        appBar = null;
        if(drawerToggle != null && drawerLayout != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerToggle = null;
        drawerLayout = null;
        sideMenu = null;
        try {
            UserGroupManager.getInstance().removeGroupListener(this);
        }
        catch( IllegalStateException ise) {
            Log.d("GroupRecsActivity","Cannot clean up listeners");
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Kept as the screen's intent, so a screen recreated on a turned phone shows this group.
        setIntent(intent);
        // resetScroll runs only when the new intent cannot be applied and a reset is pending; a
        // valid intent rebuilds the pager instead.
        if (!handleIntent3(intent) && resetPending) {
            resetScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when the action is itcher:groupRecommendations, the intent carries a
     * Section tab and the group extra is non-null. A Section alone is enough to build a new
     * adapter, tabs and listeners and to jump to that section's page. So an intent without a group
     * still changes the pager but returns false.
     */
    private boolean handleIntent3(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if("itcher:groupRecommendations".equals(action)) {
                GroupRecommendationsActivity.Section section = null;
                UserGroupDetails group = (UserGroupDetails)intent.getSerializableExtra("groupRecommendations:groupDetails");
                section = (GroupRecommendationsActivity.Section)intent.getSerializableExtra("groupRecommendationsTab");

                if(section != null) {
                    adapter = new GroupRecommendationsPagerAdapter(getSupportFragmentManager(), this, group);

                    pager.setAdapter(adapter);
                    tabs = (TabLayout) findViewById(R.id.group_recommendations_tabs);
                    if (tabs != null) {
                        // The tab layout's text1 view gets the shared-tab text style, and its icon
                        // view becomes the rated-items toggle.
                        final TextView sharingTextView = (TextView) tabs.findViewById(android.R.id.text1);
                        TextViewCompat.setTextAppearance(sharingTextView, R.style.SharedTabTextAppearence);
                        ratedToggle = (CheckableImageView) tabs.findViewById(R.id.icon);
                        ratedToggle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The checked state is passed on and also picks the toast: checked
                                // shows the visible message, unchecked the hidden one.
                                applyRatedVisibility(ratedToggle.isChecked());
                                NavigationManager.getInstance().showShortToastById(ratedToggle.isChecked() ? R.string.msg_rated_items_visible : R.string.msg_rated_items_hidden);
                            }
                        });
                        tabs.addOnTabSelectedListener(tabSelectedListener);
                        pager.addOnPageChangeListener(pageChangeListener);
                        // adapter.indexOf maps the requested Section to its page index.
                        int position = adapter.indexOf(section);
                        pager.setCurrentItem(position);
                    } else {
                        Log.d("GroupRecsActivity","Could not find tab layout by id");
                    }
                    // Stored even when null, replacing any earlier group.
                    groupDetails = group;

                    if (groupDetails != null) {
                        appBar.populateGroupHeader();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onUserKicked(final String groupId, final String userId) {
        refreshGroupDetails();
    }

    /**
     * Sent as a serializable intent extra under groupRecommendationsTab to choose the starting
     * page; adapter.indexOf turns a value into a page index.
     */
    public enum Section{
        RECOMMENDATIONS,
        SELECTION
    }

    /**
     * Filters are applied only if the adapter has already cached the recommendations fragment;
     * otherwise they are dropped.
     */
    public void updateRecommendations(List<String> filters) {
        if( adapter != null ) {
            final int idx = adapter.indexOf(Section.RECOMMENDATIONS);
            if (adapter.getCachedFragment(idx) != null) {
                adapter.getCachedFragment(idx).setRecommendationFilters(filters);
            }
        }
    }

    @Override
    public void onRecyclerViewAttached(ProductRecyclerView recyclerView) {
        if(recyclerView != null && recyclerView.getType().equals(ProductRecyclerView.ListType.GROUP_RECOMMENDATIONS)) {
            // A root category is preselected only when the group has exactly one: ["x"] gives "x",
            // while zero or two roots give null.
            final String rootCatId = groupDetails.getRootCategories().size() == 1 ? (String) groupDetails.getRootCategories().get(0) : null;
            navWidget.initWithPreselectedRootCategory(CategoryWidget.WidgetType.GROUP_RECOMMENDATIONS, recyclerView, rootCatId, null);
        }
        else if(recyclerView != null && recyclerView.getType().equals(ProductRecyclerView.ListType.GROUP_SELECTION)) {
            // The selection list is loaded right away, with an empty string and true as arguments.
            recyclerView.fetchProducts("", true);
        }
    }

    private void applyRatedVisibility(boolean visible) {
        // Acts on whichever page is current; if the adapter has not cached that page's fragment,
        // the toggle has no effect.
        final int pos = pager.getCurrentItem();
        final GroupRecommendationsFragment fragment = adapter.getCachedFragment(pos);
        if( fragment == null ) {
            return;
        }

        fragment.setSelectionEnabled(visible);
    }

    /**
     * Tab taps move the pager, and pageChangeListener moves the tabs, so the two stay in step both
     * ways.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            pager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The rated toggle is hidden on the first page and shown on every other page.
            ratedToggle.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            tabs.getTabAt(position).select();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onGroupUpdated(UserGroupDetails group) {
        // Updates for other groups are ignored; a match replaces the details and redraws the
        // header.
        if (group != null && group.getGroupId().equals(groupDetails.getGroupId())) {
            groupDetails = group;
            appBar.populateGroupHeader();
        }
    }

    @Override
    public void onGroupCreated(UserGroupDetails group) {
        // ignore
    }

    @Override
    public void onInvitationAccepted(final String groupId) {
        // ignore
    }

    @Override
    public void onGroupLeft(final String userId) {
        // ignore
    }

    @Override
    public void onAdminChanged(final String groupId, final String adminId, final boolean isAdmin) {
        // Admin changes, like kicks, refetch the whole group rather than editing the cached
        // details.
        refreshGroupDetails();
    }
}
