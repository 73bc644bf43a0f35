/*
 * Drives a logged-in user through rating products with Robolectric. It checks the footer that
 * counts the ratings still needed to unlock Movies recommendations, the intro dialog steps that
 * follow the unlock, and the first-run intro. Each test starts in touch mode against a reset back
 * end and opens screens through AppDriver. It waits on visible texts and logged requests through
 * Screens, and finds intro dialogs with awaitIntro, which polls the support fragment manager for
 * the "IntroDialogFragment" tag. The expected counts and ids, such as user 104 and products 5001
 * to 5005, come from the back end's seed data.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.RecommendationsActivity;
import com.talbelio.itcher.fragments.IntroDialogFragment;
import com.talbelio.itcher.managers.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The rating progress footer toward unlocking a category's recommendations, and the intro dialog steps 0, 1, 2 and 4. */
@RunWith(RobolectricTestRunner.class)
public class RatingProgressTest {

    @Before
    public void setUp() {
        // Touch mode is set before any activity starts, so no view grabs focus on its own. The
        // reset removes ratings left by an earlier test, which would otherwise shift the footer's
        // starting count.
        Screens.useTouchMode();
        AppDriver.backEnd().reset();
    }

    @Test
    public void footerCountsRatingsUntilTheCategoryUnlocks() {
        final Activity screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(screen, "Deep Blue Planet");
        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Orbit of Ash");
        final TextView footer = (TextView) screen.findViewById(R.id.rating_progress_footer_title);
        // With the seed's ratings, the tester needs four more in Movies before the category
        // unlocks.
        assertTrue(footer.getText().toString().startsWith("Rate 4 more"));

        int rated = 0;
        // Each pair holds the name used to find the card and the product id expected in its create
        // request.
        for (String[] product : new String[][]{{"Orbit of Ash", "5003"}, {"Midnight Protocol", "5004"}, {"Laughing Matters", "5002"}, {"Paper Lanterns", "5005"}}) {
            Screens.awaitText(screen, product[0]);
            Screens.bulb(Screens.card(screen, product[0]), 4).performClick();
            // The prefix stops after the product id, so the match holds whatever rating value
            // follows in the body.
            Screens.awaitRequest("POST /api/create/user_rating {user_id=104, product_id=" + product[1]);
            // Gives the reply time to reach the footer before its text is read.
            Screens.settle();
            // Only the first step is asserted, from "Rate 4 more" to "Rate 3 more". The fourth
            // rating unlocks the category and hides the footer instead.
            if (++rated == 1) {
                assertTrue(footer.getText().toString().startsWith("Rate 3 more"));
            }
        }

        // After the fourth rating the unlock dialog shows and the footer is GONE rather than
        // reading "Rate 0 more".
        IntroDialogFragment unlocked = awaitIntro((AppCompatActivity) screen);
        assertEquals(View.GONE, screen.findViewById(R.id.rating_progress_footer).getVisibility());
        assertTrue(AppDriver.visibleTexts(unlocked.getView()).contains("You have unlocked your Movies recommendations!"));

        // The dialog's own recommendations icon starts RecommendationsActivity, which is picked up
        // with followStartedActivity.
        unlocked.getView().findViewById(R.id.action_navigation_recommendations_icon).performClick();
        AppCompatActivity recommendations = (AppCompatActivity) AppDriver.followStartedActivity();
        assertEquals(RecommendationsActivity.class, recommendations.getClass());
        assertEquals(View.VISIBLE, recommendations.findViewById(R.id.post_recommendations_trigger).getVisibility());
        // Runs ten seconds of main-looper time so delayed posts run and the next intro step can be
        // shown.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(IntroDialogFragment.STEP_POST_RECOMMENDATIONS, awaitIntro(recommendations).getArguments().getInt(IntroDialogFragment.INTRO_STEP));
    }

    @Test
    public void theFooterOfAScreenTurnedAwayNoLongerFollowsRatings() {
        final Activity screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(screen, "Deep Blue Planet");
        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Orbit of Ash");
        final TextView oldFooter = (TextView) screen.findViewById(R.id.rating_progress_footer_title);
        assertTrue(oldFooter.getText().toString().startsWith("Rate 4 more"));

        // recreate makes a new activity instance. The wait holds until NavigationManager reports
        // an activity other than the old one, which is then used for every later step.
        screen.recreate();
        AppDriver.await(() -> NavigationManager.getInstance().getActivity() != screen);
        final Activity turned = NavigationManager.getInstance().getActivity();
        Screens.tapCategory(turned, "Movies");
        Screens.awaitText(turned, "Orbit of Ash");
        Screens.bulb(Screens.card(turned, "Orbit of Ash"), 4).performClick();
        Screens.awaitRequest("POST /api/create/user_rating {user_id=104, product_id=5003");
        Screens.settle();

        assertTrue(((TextView) turned.findViewById(R.id.rating_progress_footer_title)).getText().toString().startsWith("Rate 3 more"));
        // The old footer keeps its first text, so the rating reached only the live screen.
        assertTrue(oldFooter.getText().toString().startsWith("Rate 4 more"));
    }

    @Test
    public void firstRunIntroPicksACategoryThenAsksForRatings() {
        // Deletes the seeded rating of product 5001 so the tester starts with no ratings. This
        // makes login land on BrowseActivity with the welcome intro.
        BackEndCalls.post("/api/delete/user_rating", "user_id=104&product_id=5001");
        AppCompatActivity screen = (AppCompatActivity) AppDriver.startLoggedIn("tester@example.com", "secret123");
        assertEquals(BrowseActivity.class, screen.getClass());

        IntroDialogFragment welcome = awaitIntro(screen);
        // The welcome dialog's category buttons live in the dialog's own window, so its decor view
        // is the search root, not the activity's.
        Screens.tapCategory(welcome.getDialog().getWindow().getDecorView(), "Movies");

        Screens.awaitText(screen, "Science Fiction");
        // After the pick, the Movies subcategories show in this order.
        assertEquals(Arrays.asList("Drama", "Comedy", "Science Fiction", "Thriller"), Screens.categoryNames(screen));
        IntroDialogFragment rateItems = awaitIntro(screen);
        // The next step is a new dialog instance, not the welcome dialog reused.
        assertTrue(rateItems != welcome);
        assertTrue(((TextView) rateItems.getView().findViewById(R.id.rate_items_title)).getText().toString().contains("5"));
    }

    /**
     * Polls until the fragment tagged "IntroDialogFragment" is an added IntroDialogFragment whose
     * view exists. Without the view check, tests would read buttons from a dialog not yet laid
     * out. The one-slot array lets the anonymous Callable hand the found dialog back to the
     * caller.
     */
    private static IntroDialogFragment awaitIntro(final AppCompatActivity activity) {
        final IntroDialogFragment[] dialog = new IntroDialogFragment[1];
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("IntroDialogFragment");
                dialog[0] = fragment instanceof IntroDialogFragment && fragment.isAdded() && fragment.getView() != null ? (IntroDialogFragment) fragment : null;
                return dialog[0] != null;
            }
        });
        return dialog[0];
    }
}
