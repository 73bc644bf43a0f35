/*
 * Shows a user's news, following and followers feeds as tabs over a ViewPager. onCreate sets up
 * the toolbar for signed-in users or guests and the touch-swallowing loading panel, then applies
 * the launching intent; if an IllegalStateException escapes, it recreates NavigationManager first.
 * An accepted intent has the action itcher:userFeeds and the feedType, userId and userName extras.
 * It loads the avatar, installs a new FeedFragmentAdapter, rebuilds the tabs with the adapter's
 * custom views and opens the requested feed. onNewIntent repeats this and replaces the adapter and
 * the tabs.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.FeedFragmentAdapter;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.NetworkUtils;

public class UserFeedsActivity extends AppCompatActivity {
    /**
     * Names the three feeds; the feedType extra picks the one opened, and the adapter maps it to a
     * page index.
     */
    public enum FeedType {NEWS, FOLLOWING, FOLLOWERS}

    private View loadingPanel;
    private Toolbar toolbar;
    private ImageButton backButton;
    private ImageView avatarView;
    private ViewPager viewPager;

    /**
     * Created again for every accepted intent; it supplies both the pages and each tab's custom
     * view.
     */
    private FeedFragmentAdapter adapter;

    public void setLoadingVisible(boolean visible) {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feeds);

        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            backButton = (ImageButton) toolbar.findViewById(R.id.action_back);

            final View joinButton = (View) toolbar.findViewById(R.id.join_button);
            // Back finishes the activity for signed-in users; guests get a join button that calls
            // logout.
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

        this.avatarView = (ImageView) this.findViewById(R.id.feed_user_avatar);
        this.viewPager = (ViewPager) this.findViewById(R.id.feed_viewpager);

        // The catch recreates the managers when an IllegalStateException escapes, then applies the
        // intent from the init callback.
        try {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                NavigationManager.getInstance().showShortToastById(R.string.error_no_network);
            }
            applyCurrentIntent();
        } catch (IllegalStateException e) {
            Log.d("UserFeedsActivity", "Navigation Manager was NULL! Trying to recreate the managers.");
            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    // Applies the intent only if the pager was found in the layout.
                    if (viewPager != null) {
                        applyCurrentIntent();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.toolbar = null;
        this.backButton = null;
        this.loadingPanel = null;
        this.adapter = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The result is ignored; a rejected intent keeps the current adapter and tabs, but a
        // matching action with missing extras still shows a toast.
        applyIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void applyCurrentIntent() {
        // Only logs a rejection; the missing-params toast comes from applyIntent itself.
        if (!applyIntent(getIntent())) {
            Log.d("UserFeedsActivity", "handleIntent() was not valid");
        }
    }

    private boolean applyIntent(final Intent intent) {
        if (intent != null) {
            if ("itcher:userFeeds".equals(intent.getAction())) {
                final FeedType feedType = (FeedType) intent.getSerializableExtra("feedType");
                final String userId = intent.getStringExtra("userId");
                final String userName = intent.getStringExtra("userName");
                final String userAvatarUrl = intent.getStringExtra("userAvatarUrl");

                // The avatar URL is optional; only feedType, userId and userName decide whether
                // the intent is accepted.
                if (feedType != null && userId != null && userName != null) {
                    ImageUtils.load(userAvatarUrl, this.avatarView);

                    // A fresh adapter, built with the user id and name, replaces the pager's
                    // pages.
                    this.adapter = new FeedFragmentAdapter(getSupportFragmentManager(), this, userId, userName);
                    this.viewPager.setAdapter(this.adapter);

                    TabLayout tabLayout = (TabLayout) this.findViewById(R.id.feed_tabs);
                    if (tabLayout != null) {
                        // The tabs are cleared, then setupWithViewPager rebuilds one tab per
                        // adapter page, centred and in fixed mode.
                        tabLayout.removeAllTabs();
                        tabLayout.setupWithViewPager(this.viewPager);
                        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);

                        // Each tab gets the adapter's custom view for its position; a null view or
                        // tab is only logged, and that tab keeps its default look.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            View customTab = this.adapter.createTabView(i);
                            if (customTab != null && tabLayout.getTabAt(i) != null) {
                                tabLayout.getTabAt(i).setCustomView(customTab);
                            } else {
                                Log.d("UserFeedsActivity", "cannot instantiate custom view for feed tab");
                            }
                        }

                        // open at the requested feed type (news, following or followers)
                        int index = this.adapter.indexOfFeed(feedType);
                        // Example: if indexOfFeed maps FOLLOWERS to 2, the pager opens page 2 and
                        // that tab's custom view is marked selected.
                        this.viewPager.setCurrentItem(index);
                        TabLayout.Tab openedTab = tabLayout.getTabAt(index);
                        if (openedTab != null && openedTab.getCustomView() != null) {
                            openedTab.getCustomView().setSelected(true);
                        }
                    }
                    else {
                        Log.d("UserFeedsActivity", "Could not find tab layout by id");
                    }

                    // the intent was accepted
                    return true;
                }
                // Reached only when the action matches but a required extra is missing; another
                // action returns false without a toast.
                Log.d("UserFeedsActivity", "Missing init params");
                NavigationManager.getInstance().showShortToastById(R.string.error_missing_feed_init_params);
            }
        }
        return false;
    }
}
