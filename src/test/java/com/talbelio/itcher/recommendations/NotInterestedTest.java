/*
 * A Robolectric test of the "not interested" round trip for a user who loves movies. Marking a
 * recommendation sends an update and removes its card. The side menu opens the not-interested
 * list, where removing the product sends a delete. A fresh login then shows the product among the
 * recommendations again.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.NotInterestedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Not interested" on a recommendation, the list of such products, and taking one back. */
@RunWith(RobolectricTestRunner.class)
public class NotInterestedTest {

    /**
     * Resetting the back end and loving movies before each test makes login open the
     * recommendations screen with a known set of cards.
     */
    @Before
    public void setUp() {
        Screens.useTouchMode();
        AppDriver.backEnd().reset();
        BackEndCalls.loveMovies();
    }

    @Test
    public void notInterestedProductLeavesTheRecommendationsUntilRemovedFromTheList() {
        Activity recommendations = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(recommendations, "Deep Blue Planet");

        // The button is found inside the card for that title, so only that product is marked.
        Screens.card(recommendations, "Deep Blue Planet").findViewById(R.id.not_interested_button).performClick();
        Screens.awaitRequest("POST /api/update/user_product_list_product");
        Screens.settle();
        assertFalse(Screens.texts(recommendations).contains("Deep Blue Planet"));

        NavigationView menu = (NavigationView) recommendations.findViewById(R.id.side_menu);
        // The list is opened through the side menu's item action, which starts a new activity that
        // is followed below.
        menu.getMenu().performIdentifierAction(R.id.side_menu_not_interested_set, 0);
        Activity notInterested = AppDriver.followStartedActivity();
        assertEquals(NotInterestedActivity.class, notInterested.getClass());
        Screens.awaitText(notInterested, "Deep Blue Planet");

        // Every remove button found in the window is clicked; with one product listed, this sends
        // one delete.
        for (View remove : Screens.views(notInterested.getWindow().getDecorView(), View.class)) {
            if (remove.getId() == R.id.remove_from_not_interested_button) {
                remove.performClick();
            }
        }
        Screens.awaitRequest("POST /api/delete/user_product_list_product");
        Screens.settle();
        assertFalse(Screens.texts(notInterested).contains("Deep Blue Planet"));

        // A fresh login reloads the recommendations from the back end, so the product's return
        // comes from the server's state and not from the old screen.
        Activity reloaded = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(reloaded, "Deep Blue Planet");
        assertTrue(Screens.texts(reloaded).contains("Deep Blue Planet"));
    }
}
