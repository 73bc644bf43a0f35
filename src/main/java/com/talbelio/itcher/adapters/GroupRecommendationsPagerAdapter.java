/*
 * Builds a two-tab fragment pager for one group, with a recommendations tab and a selection tab,
 * both backed by GroupRecommendationsFragment. The constructor resolves the tab titles from string
 * resources in the same order as the sections array. It keeps a weak reference to the host only
 * when the context is a GroupRecommendationsActivity, so that each fragment created in getItem can
 * take the activity as its listener. Every fragment getItem creates is remembered by index for
 * getCachedFragment, and indexOf maps a section back to its tab index.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.fragments.group.GroupRecommendationsFragment;
import com.talbelio.itcher.models.groups.UserGroupDetails;

import java.lang.ref.WeakReference;

public class GroupRecommendationsPagerAdapter extends FragmentStatePagerAdapter {
    private UserGroupDetails group;
    SparseArray<GroupRecommendationsFragment> fragments;
    private String[] tabTitles;
    private int[] tabTitleIds;
    private GroupRecommendationsActivity.Section[] tabs;
    /**
     * Weak so the adapter does not keep the activity alive. It stays null for any other context,
     * and fragments then get no listener.
     */
    private WeakReference<GroupRecommendationsActivity> activityRef;

    public GroupRecommendationsPagerAdapter(FragmentManager fm, Context context, UserGroupDetails group) {
        super(fm);

        if (context instanceof GroupRecommendationsActivity) {
            activityRef = new WeakReference<>((GroupRecommendationsActivity) context);
        }

        this.fragments = new SparseArray<>();

        this.group = group;

        //Set up tab titles and tabs
        this.tabTitleIds = new int[]{
                R.string.label_recommendations,
                R.string.label_selected
        };
        // tabTitles[i], tabTitleIds[i] and tabs[i] describe the same tab, so the three arrays must
        // keep the same length and order.
        this.tabTitles = new String[this.tabTitleIds.length];
        this.tabs = new GroupRecommendationsActivity.Section[]{
                GroupRecommendationsActivity.Section.RECOMMENDATIONS,
                GroupRecommendationsActivity.Section.SELECTION
        };

        for (int i = 0; i < this.tabTitleIds.length; i++) {
            this.tabTitles[i] = context.getResources().getString(this.tabTitleIds[i]);
        }
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (tabs[i]) {
            case RECOMMENDATIONS:
            case SELECTION:
                fragment = GroupRecommendationsFragment.newInstance(tabs[i], this.group);
                // The listener is set only while the activity is still reachable; otherwise the
                // fragment is returned without one.
                if (activityRef != null && activityRef.get() != null) {
                    ((GroupRecommendationsFragment) fragment).setListener(activityRef.get());
                }
                break;
            default:
                Log.d("GroupRecFragmentAdapter", "Unknown group recommendations tab");
                break;
        }

        if (null != fragment) {
            // A later getItem for the same index replaces the earlier entry, so the cache holds
            // the most recently created fragment per tab.
            this.fragments.put(i, (GroupRecommendationsFragment) fragment);
        }

        return fragment;
    }

    public GroupRecommendationsFragment getCachedFragment(int i) {
        if (null != this.fragments) {
            // Returns null for any index getItem has not created yet.
            return this.fragments.get(i, null);
        }

        return null;
    }

    public int indexOf(GroupRecommendationsActivity.Section sectionKey) {
        for (int i = 0; i < tabs.length; i++) {
            // sectionKey must not be null, because equals is called on it.
            if (sectionKey.equals(tabs[i])) {
                return i;
            }
        }

        // -1 means the section is not one of the tabs; for example, indexOf(SELECTION) is 1.
        return -1;
    }
}
