/*
 * Serves a two-page pager whose matches page shows a GroupsFragment and whose invitations page
 * shows an InvitationsFragment. Titles come from string resources resolved once in the constructor
 * and line up by index with tabs, so both arrays must stay the same length and order.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.SharedRecommendationsActivity.SharedTab;
import com.talbelio.itcher.fragments.group.GroupsFragment;
import com.talbelio.itcher.fragments.group.InvitationsFragment;

public class SharedRecommendationsPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Position-to-tab order; title index i belongs to tab i.
     */
    private SharedTab[] tabs = new SharedTab[]{SharedTab.MATCHES, SharedTab.INVITATIONS};

    private int[] tabTitleResIds = new int[]{
            R.string.label_matches,
            R.string.label_invitations
    };

    /**
     * Field initializers run in order before the constructor body, so tabTitleResIds already
     * exists when this array is sized.
     */
    private String[] tabTitles = new String[tabTitleResIds.length];

    public SharedRecommendationsPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        for (int i = 0; i < tabTitleResIds.length; ++i)
        {
            tabTitles[i] = context.getResources().getString(tabTitleResIds[i]);
        }
    }

    @Override
    public int getCount()
    {
        return tabs.length;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        // An out-of-range position throws; a tab with no case is logged and returns a null
        // fragment.
        switch(tabs[position])
        {
            case MATCHES:
                fragment = GroupsFragment.newInstance();
                break;
            case INVITATIONS:
                fragment = InvitationsFragment.newInstance();
                break;
            default:
                Log.d("SharedFragmentAdapter", "Unknown shared recommendations tab");
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return tabTitles[position];
    }

    /**
     * Linear search returning the tab's position, or -1 when absent; a null tab throws
     * NullPointerException.
     */
    public int indexOf(SharedTab tab)
    {
        for (int i = 0; i < tabs.length; ++i)
        {
            if(tab.equals(tabs[i]))
            {
                return i;
            }
        }

        return -1;
    }
}
