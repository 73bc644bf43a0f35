/*
 * Supplies the tabs of a user's social feed pager, with pages and titles derived from one per-tab
 * feed type array. The constructor checks whether the feed belongs to the signed-in user. If so it
 * builds three tabs (news, following, followers); otherwise it builds two (following, followers).
 * It resolves the tab titles once from string resources. getItem creates a fresh fragment for the
 * feed type at a position, createTabView inflates a custom tab label, and indexOfFeed maps a feed
 * type back to its tab position.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.UserFeedsActivity.FeedType;
import com.talbelio.itcher.fragments.feed.FeedNewsFragment;
import com.talbelio.itcher.fragments.feed.FeedUsersFragment;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.views.SocialUserRecyclerView.ListType;

import java.lang.ref.WeakReference;

public class FeedFragmentAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    /**
     * Held weakly so the adapter does not keep the context alive. After it is collected,
     * createTabView returns null.
     */
    private WeakReference<Context> contextRef;

    String userId;
    String userName;
    private int tabCount;
    private int[] tabTitleIds;
    private String[] tabTitles;
    private FeedType[] feedTypes;

    public FeedFragmentAdapter(android.support.v4.app.FragmentManager fm, Context ctx, String userId, String userName) {
        super(fm);

        contextRef = new WeakReference<>(ctx);
        this.userId = userId;
        this.userName = userName;

        // Only the signed-in user's own feed gets the News tab.
        boolean isForFeedOfCurrentUser = (UserManager.hasOwnUserDetails()
                                          && UserManager.getInstance().getOwnUserId().equals(this.userId));
        tabCount = isForFeedOfCurrentUser ? 3 : 2;

        tabTitleIds = new int[tabCount];
        // tabTitles is sized by tabCount, which matches the length of both arrays chosen below.
        tabTitles = new String[tabCount];

        // Index i means the same tab in tabTitleIds, feedTypes and tabTitles.
        tabTitleIds = isForFeedOfCurrentUser
                ? new int[] {R.string.label_news_tab, R.string.label_following, R.string.label_followers_tab}
                : new int[] {R.string.label_following, R.string.label_followers_tab};
        feedTypes = isForFeedOfCurrentUser
                ? new FeedType[] {FeedType.NEWS, FeedType.FOLLOWING, FeedType.FOLLOWERS}
                : new FeedType[] {FeedType.FOLLOWING, FeedType.FOLLOWERS};

        for (int i = 0; i < tabTitleIds.length; i++) {
            tabTitles[i] = ctx.getResources().getString(tabTitleIds[i]);
        }
    }


    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Positions map through feedTypes. For example, on another user's feed, position 0 is
        // FOLLOWING, while on your own feed it is NEWS.
        switch (feedTypes[position]) {
            case NEWS:
                fragment = FeedNewsFragment.newInstance();
                break;
            case FOLLOWING:
            case FOLLOWERS:
                ListType listType = feedTypes[position].equals(FeedType.FOLLOWING) ? ListType.FOLLOWING
                                                                                   : ListType.FOLLOWERS;
                fragment = FeedUsersFragment.newInstance(userId, userName, listType);
                break;
            default:
                Log.d("FeedFragmentAdapter", "Unknown feed type");
                break;
        }

        return fragment;
    }

    public View createTabView(int index) {
        if (contextRef.get() != null) {
            // The tab view is inflated with no parent, so layout params come from whatever
            // container the caller adds it to.
            View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.tab_feeds, null);
            TextView feedName = (TextView) view.findViewById(R.id.feed_name);
            feedName.setText(tabTitles[index]);
            return view;
        }

        return null;
    }

    /**
     * Returns the first matching tab, or -1 when the type has no tab, as with NEWS on another
     * user's feed.
     */
    public int indexOfFeed(FeedType feedType) {
        int index = -1;
        for (int i = 0; i < feedTypes.length; i++) {
            if (feedType.equals(feedTypes[i])) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

}
