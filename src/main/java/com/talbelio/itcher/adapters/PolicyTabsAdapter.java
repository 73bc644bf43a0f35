/*
 * Builds a three-tab pager of legal documents whose titles are read from string resources once, at
 * construction. Each page is a new LegalFragment.
 */
package com.talbelio.itcher.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.LegalFragment;

public class PolicyTabsAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private int[] titleResIds = {
        R.string.title_tab_privacy_policy,
        R.string.title_tab_cookie_policy,
        R.string.title_tab_terms
    };
    /**
     * Sized from titleResIds, so adding a resource id adds a tab and a page.
     */
    private String[] titles = new String[titleResIds.length];

    public PolicyTabsAdapter(android.support.v4.app.FragmentManager fm, Context context) {
        super(fm);

        for (int idx = 0; idx < titleResIds.length; ++idx) {
            titles[idx] = context.getResources().getString(titleResIds[idx]);
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // LegalFragment receives a one-based index: tab 0 gets 1 and tab 2 gets 3.
        return LegalFragment.newInstance(position + 1);
    }

}
