/*
 * Pages through a fixed array of fragments built by the caller; the page count is the array
 * length.
 */
package com.talbelio.itcher.adapters;

import android.support.v4.app.Fragment;
import android.util.Log;

public class WizardPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private Fragment[] fragments;

    public WizardPagerAdapter(android.support.v4.app.FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or past the end logs and returns null instead of throwing.
        if (position < fragments.length) {
            return fragments[position];
        }
        Log.d("ItcherWizardFragAdapter", "Requested an out-of-bounds fragment");
        return null;
    }
}
