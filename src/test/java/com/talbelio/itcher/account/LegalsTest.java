/*
 * Walks from the splash screen through the e-mail sign-up screen to the legal screen, following
 * each started activity through AppDriver. For each of the three tabs it checks the title against
 * the string resource, taps the tab and waits for that tab's page. Each page is found by the tag
 * that FragmentPagerAdapter gives its fragments, "android:switcher:" + pager id + ":" + position.
 * The first line of the page's text must be the heading the back end serves for that page.
 */
package com.talbelio.itcher.account;

import static com.talbelio.itcher.account.AccountFlow.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.InitActivity;
import com.talbelio.itcher.activities.LegalsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The legal link of the sign-up wizard opens the privacy, cookie and terms tabs, each fetched from the back end. */
@RunWith(RobolectricTestRunner.class)
public class LegalsTest {

    @Test
    public void eachTabShowsItsPageFromTheBackEnd() {
        // Resetting the back end first gives the fixed legal pages and a state that no earlier
        // test has changed.
        AppDriver.backEnd().reset();
        AppDriver.launch(InitActivity.class);
        Activity splash = AppDriver.followStartedActivity();
        AccountFlow.tapText(splash.getWindow().getDecorView(), splash.getString(R.string.action_sign_up_email));
        Activity registration = AppDriver.followStartedActivity();
        tap(registration.findViewById(R.id.legalsTextView));
        // The cast is needed so that the pages can be looked up in the support fragment manager
        // below.
        final FragmentActivity legals = (FragmentActivity) AppDriver.followStartedActivity();
        assertEquals(LegalsActivity.class, legals.getClass());

        TabLayout tabs = (TabLayout) legals.findViewById(R.id.sliding_tabs);
        List<String> titles = Arrays.asList(legals.getString(R.string.title_tab_privacy_policy),
                legals.getString(R.string.title_tab_cookie_policy), legals.getString(R.string.title_tab_terms));
        List<String> headings = Arrays.asList("Privacy policy", "Cookie usage", "Terms of use");
        for (int i = 0; i < titles.size(); i++) {
            assertEquals(titles.get(i), tabs.getTabAt(i).getText().toString());
            // The TabLayout's first child is its strip of tab views, so child i of that strip is
            // the view for tab i.
            tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(i));
            final String tag = "android:switcher:" + R.id.viewpager + ":" + i;
            AppDriver.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Fragment page = legals.getSupportFragmentManager().findFragmentByTag(tag);
                    // A page counts as ready only when its fragment exists, is the pager's current
                    // page (its menu is visible) and its text wrapper is shown on screen.
                    return page != null && page.isMenuVisible() && page.getView().findViewById(R.id.legal_fragment_text_wrapper).isShown();
                }
            });
            Fragment page = legals.getSupportFragmentManager().findFragmentByTag(tag);
            String text = ((TextView) page.getView().findViewById(R.id.legal_fragment_text)).getText().toString();
            // Only the first line is compared: a text such as "Privacy policy\n..." splits into
            // "Privacy policy" and the rest.
            assertEquals(headings.get(i), text.split("\n")[0]);
        }
    }
}
