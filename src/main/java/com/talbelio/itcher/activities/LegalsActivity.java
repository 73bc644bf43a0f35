/*
 * Shows the legal policy pages from PolicyTabsAdapter in a ViewPager with a row of tabs.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.PolicyTabsAdapter;

public class LegalsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legals);
        final ViewPager pager = (ViewPager)findViewById(R.id.viewpager);
        pager.setAdapter(new PolicyTabsAdapter(getSupportFragmentManager(),this));

        final TabLayout tabs = (TabLayout)findViewById(R.id.sliding_tabs);
        // Links tab taps and swipes and takes tab titles from the adapter. FILL gravity with FIXED
        // mode shows every tab at once, sharing the bar's width.
        tabs.setupWithViewPager(pager);

        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_FIXED);
    }

}
