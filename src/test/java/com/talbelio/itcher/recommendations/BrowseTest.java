/*
 * Robolectric tests that log in and check the browse screen's category lists and product results.
 * A user with no loved category lands straight on browse, while a user with loved movies lands on
 * recommendations and reaches browse through a locked category. Screens helpers wait for text to
 * appear before the category list is read, because the lists fill in after the back end answers.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Browsing the catalogue: root categories, their subcategories and products, and the browse link. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Touch mode and a back-end reset run before each test, so ratings made by another test cannot
     * decide which screen opens after login.
     */
    @Before
    public void setUp() {
        Screens.useTouchMode();
        AppDriver.backEnd().reset();
    }

    @Test
    public void userWithoutALovedCategoryBrowsesSubcategoriesAndBack() {
        Activity screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        assertEquals(BrowseActivity.class, screen.getClass());
        // Waiting for a product title shows the first load is done before the category names are
        // compared.
        Screens.awaitText(screen, "Deep Blue Planet");
        assertEquals(Arrays.asList("Movies", "TV Shows", "Music", "Books", "Games"), Screens.categoryNames(screen));

        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Science Fiction");
        assertEquals(Arrays.asList("Drama", "Comedy", "Science Fiction", "Thriller"), Screens.categoryNames(screen));
        // The subcategory level shows its own back arrow and hides the other back arrow and the
        // filter button.
        AppDriver.assertHasRoom(screen.findViewById(R.id.search_action_category_back));
        assertFalse("a second back arrow", screen.findViewById(R.id.action_search_back).isShown());
        assertFalse("a filter button that does nothing", screen.findViewById(R.id.search_action_filter).isShown());

        Screens.tapCategory(screen, "Science Fiction");
        Screens.awaitText(screen, "Space Opera");
        Screens.awaitText(screen, "Orbit of Ash");
        // A product from outside the chosen subcategory must not be listed.
        assertFalse(Screens.texts(screen).contains("Laughing Matters"));

        // Back from a subcategory returns to the Movies subcategories, not to the root list.
        screen.onBackPressed();
        Screens.awaitText(screen, "Thriller");
        assertEquals(Arrays.asList("Drama", "Comedy", "Science Fiction", "Thriller"), Screens.categoryNames(screen));
    }

    @Test
    public void lockedRecommendationCategoryOpensItInBrowse() {
        // Giving the tester a loved category makes login open recommendations instead of browse.
        BackEndCalls.loveMovies();
        Activity recommendations = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(recommendations, "Deep Blue Planet");

        Screens.tapCategory(recommendations, "TV Shows");
        // Tapping the locked category starts a new activity, which is followed here.
        Activity browse = AppDriver.followStartedActivity();

        assertEquals(BrowseActivity.class, browse.getClass());
        Screens.awaitText(browse, "Documentary");
        assertEquals(Arrays.asList("Drama Series", "Comedy Series", "Documentary"), Screens.categoryNames(browse));
        Screens.awaitText(browse, "Harbor Lights");
        assertFalse(Screens.texts(browse).contains("Orbit of Ash"));
    }
}
