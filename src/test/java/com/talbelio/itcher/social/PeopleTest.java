/*
 * One test starts as a tester whose ratings make the app open on recommendations. It opens the
 * "powered by" dialog for a TV show recommendation, then taps a similar user in its slider and
 * checks that user's profile opens. The @Before reset keeps the tester's ratings from earlier
 * tests out of what the app recommends.
 */
package com.talbelio.itcher.social;

import static com.talbelio.itcher.social.SocialDriver.awaitText;
import static com.talbelio.itcher.social.SocialDriver.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProfileActivity;
import com.talbelio.itcher.activities.RecommendationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** People who rate alike, from the similar-users slider of a recommendation. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void freshBackEnd() {
        AppDriver.backEnd().reset();
    }

    @Test
    public void similarUsersSliderOpensTheProfileOfAUserWhoRatesAlike() {
        // Five ratings of 5, all on products that the "TV Shows" tab below is expected to cover.
        for (String show : new String[]{"5101", "5102", "5111", "5121", "5122"}) {
            SocialDriver.call("/api/create/user_rating", "user_id", SocialDriver.OWN_ID, "product_id", show, "rating", "5");
        }
        // with a loved category, the app opens on the recommendations
        Activity recommendations = SocialDriver.start();
        assertEquals(RecommendationsActivity.class, recommendations.getClass());
        tap(awaitText(recommendations, "TV Shows"));
        View trigger = SocialDriver.near(awaitText(recommendations, "Deep Blue Planet"), R.id.powered_by_trigger);
        tap(trigger);
        // This dialog is held by the framework fragment manager, not the support one that
        // awaitDialog reads, so it is looked up directly. Tap's wait has already let it attach.
        DialogFragment recommendedBy = (DialogFragment) recommendations.getFragmentManager().findFragmentByTag("RecommendedByFragment");
        View slider = recommendedBy.getView().findViewById(R.id.similar_users_slider);

        tap(awaitText(slider, "Omar Haddad"));
        Activity profile = AppDriver.followStartedActivity();
        assertEquals(ProfileActivity.class, profile.getClass());
        // Waits for a detail of the opened profile, not the name that the slider also showed, so a
        // match proves the new screen loaded.
        awaitText(profile, "Amman");
    }
}
