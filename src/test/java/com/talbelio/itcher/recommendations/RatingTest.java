/*
 * Follows one product's rating through the bulbs on its card: it is created at 3, updated to 5,
 * shown again after a fresh login, and deleted by tapping the lit bulb. The test then deletes the
 * tester's last rating from the own-ratings page. It checks which endpoint each tap used through
 * the back end's request log, and lit tells a selected bulb from an unselected one by the drawable
 * resource its image was made from.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.views.widgets.ItcherRatingBulb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/** Rating a product with the bulbs on its listing card. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Before
    public void setUp() {
        Screens.useTouchMode();
        AppDriver.backEnd().reset();
    }

    @Test
    public void ratingIsCreatedUpdatedAndDeletedAndShownAfterAReload() {
        Activity screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(screen, "Orbit of Ash");

        // The first tap on an unrated product sends a create; the later tap on another value sends
        // an update.
        Screens.bulb(Screens.card(screen, "Orbit of Ash"), 3).performClick();
        Screens.awaitRequest("POST /api/create/user_rating {user_id=104, product_id=5003, rating=3}");
        Screens.settle();
        Screens.bulb(Screens.card(screen, "Orbit of Ash"), 5).performClick();
        Screens.awaitRequest("POST /api/update/user_rating {user_id=104, product_id=5003, rating=5}");
        Screens.settle();

        // A second login starts a new activity, so the lit bulb must come from the back end's
        // stored rating.
        Activity reloaded = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(reloaded, "Orbit of Ash");
        View card = Screens.card(reloaded, "Orbit of Ash");
        assertTrue(lit(Screens.bulb(card, 5)));

        // Tapping the bulb that equals the current rating sends a delete rather than an update.
        Screens.bulb(card, 5).performClick();
        Screens.awaitRequest("POST /api/delete/user_rating {user_id=104, product_id=5003}");
        Screens.settle();
        assertEquals(false, lit(Screens.bulb(Screens.card(reloaded, "Orbit of Ash"), 1)));

        // deleting the last rating on the own ratings page leaves no filter buttons
        ((NavigationView) reloaded.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.side_menu_own_profile, 0);
        Activity profile = AppDriver.followStartedActivity();
        // The count wrapper gets its click listener only some time after the profile opens, so an
        // earlier click would do nothing.
        AppDriver.await(() -> profile.findViewById(R.id.user_item_ratings_count_wrapper).hasOnClickListeners());
        profile.findViewById(R.id.user_item_ratings_count_wrapper).performClick();
        Activity ratings = AppDriver.followStartedActivity();
        // "Movies 1" is the filter for the one rating still left, the seeded one on product 5001.
        Screens.awaitText(ratings, "Movies 1");
        Screens.awaitText(ratings, "The Quiet Harbor");
        // Tapping bulb 4 on The Quiet Harbor deletes its rating, so 4 is the value that product's
        // rating already holds.
        Screens.bulb(Screens.card(ratings, "The Quiet Harbor"), 4).performClick();
        Screens.awaitRequest("POST /api/delete/user_rating {user_id=104, product_id=5001}");
        AppDriver.await(() -> !Screens.texts(ratings).contains("All 1") && !Screens.texts(ratings).contains("Movies 1"));
    }

    /**
     * Robolectric's shadow records the resource id each drawable was created from. A bulb counts
     * as lit only when that id is the selected-bulb drawable.
     */
    private static boolean lit(ItcherRatingBulb bulb) {
        ImageView image = (ImageView) bulb.findViewById(R.id.rating_bulb);
        return Shadows.shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.vd_icon_bulb_selected;
    }
}
