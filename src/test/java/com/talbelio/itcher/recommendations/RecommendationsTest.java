/*
 * Tests the recommendations screen of a user who loves movies, against the seed extended by
 * TestCatalogue. setUp loads that seed, posts the tester's ratings and logs in. tearDown restores
 * the plain seed for the test classes that follow in the same JVM. Tests drive the list through
 * category buttons, the back press, the swipe-refresh listener, scrolling and the filter panel.
 * They read the outcome from visible texts, adapter counts and the back end's request log.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.RecommendationsActivity;
import com.talbelio.itcher.views.ProductRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The recommendations screen of a user who loves movies (five ratings): the list per root
 * category, the drill-down and back, pull-to-refresh, paging and the filters panel.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest {

    /**
     * The activity opened by login in setUp, used by every test and by button.
     */
    private Activity screen;

    @Before
    public void setUp() {
        Screens.useTouchMode();
        // use resets the back end, so loveMovies must come after it. Login comes last so the first
        // screen already reflects both.
        TestCatalogue.use();
        BackEndCalls.loveMovies();
        screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
    }

    @After
    public void tearDown() {
        TestCatalogue.drop();
    }

    @Test
    public void listsRecommendationsAndDrillsIntoALovedCategoryAndBack() {
        assertEquals(RecommendationsActivity.class, screen.getClass());
        Screens.awaitText(screen, "Deep Blue Planet");
        // listing cards offer no review button
        assertFalse(Screens.texts(screen).contains(screen.getString(R.string.action_write_a_review)));

        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Drama Reel 01");
        // Drilling into Movies replaces the root list, so a root-level product is no longer shown.
        assertFalse(Screens.texts(screen).contains("Deep Blue Planet"));

        screen.onBackPressed();
        Screens.awaitText(screen, "Deep Blue Planet");
        assertTrue(Screens.categoryNames(screen).contains("TV Shows"));
    }

    @Test
    public void pullToRefreshReloadsWithoutWhatWasRatedMeanwhile() throws Exception {
        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Drama Reel 01");

        // Rates product 6001 behind the screen's back. In TestCatalogue, i = 1 gives id 6001,
        // which is odd and so a drama named "Drama Reel 01", the product on screen.
        BackEndCalls.rate(BackEndCalls.TESTER, 2, "6001");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no public getter for its listener. Reflection reads the private
        // mListener and calls onRefresh, the same call a pull gesture makes.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        Screens.awaitText(screen, "Comedy Reel 02");
        // Once rated, the product drops out of the reloaded recommendations.
        assertFalse(Screens.texts(screen).contains("Drama Reel 01"));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() {
        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Drama Reel 01");
        final ProductRecyclerView list = (ProductRecyclerView) screen.findViewById(R.id.product_listing_recycler);
        // The first page stops at 30 items, though the category holds more.
        assertEquals(30, list.getAdapter().getItemCount());

        // Each poll scrolls 600 px further until the next page lands, making 36 items: 30 from the
        // first page plus the remaining 6 test movies.
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollBy(0, 600);
                return list.getAdapter().getItemCount() == 36;
            }
        });
        // Compared with the first page's "/0/30", this second request is the one carrying 30 as
        // its next-to-last value.
        assertTrue(AppDriver.backEnd().requestLog().contains("GET /api/get/user_recommendations/104,1/30/30"));
    }

    @Test
    public void appliedFiltersReloadWithOnlyMatchingProducts() {
        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Drama Reel 01");
        // The filters fetch has to finish and be applied before the panel opens, or the panel
        // could show no saved filters.
        Screens.awaitRequest("GET /api/get/user_product_filters/104");
        Screens.settle();

        screen.findViewById(R.id.recommendations_action_filter).performClick();
        Screens.awaitText(screen, "Comedy");
        // the year range spans the category's release years
        assertEquals("1990", ((TextView) screen.findViewById(R.id.range_min)).getText().toString());
        assertEquals("2024", ((TextView) screen.findViewById(R.id.range_max)).getText().toString());
        Button comedy = button("Comedy");
        comedy.performClick();
        // The tapped filter button is checked for room, then its background is compared with the
        // untapped Drama button's. The message string is passed with both calls.
        AppDriver.assertHasRoom(comedy);
        String unlike = "a filter that is on looks like one that is off";
        assertNotEquals(unlike, AppDriver.backgroundColor(comedy, unlike), AppDriver.backgroundColor(button("Drama"), unlike));
        screen.findViewById(R.id.recommendations_filter_action_apply).performClick();

        // Apply first saves the filters with a POST, then the list reloads.
        Screens.awaitRequest("POST /api/create/user_product_filters/");
        Screens.awaitText(screen, "Comedy Reel 02");
        List<String> texts = Screens.texts(screen);
        // Only even-numbered test movies are comedies, so dramas like Reel 01 and Reel 03 must be
        // gone.
        assertFalse(texts.contains("Drama Reel 01"));
        assertFalse(texts.contains("Drama Reel 03"));
    }

    @Test
    public void filtersMatchingNothingEmptyTheList() {
        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Drama Reel 01");
        Screens.awaitRequest("GET /api/get/user_product_filters/104");

        screen.findViewById(R.id.recommendations_action_filter).performClick();
        Screens.awaitText(screen, "Thriller");
        // In this category, Thriller matches none of the products, so applying it leaves the list
        // empty.
        button("Thriller").performClick();
        screen.findViewById(R.id.recommendations_filter_action_apply).performClick();

        Screens.awaitRequest("POST /api/create/user_product_filters/");
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> log = AppDriver.backEnd().requestLog();
                // Waits for the first page to be requested a second time. lastIndexOf exceeds
                // indexOf only once the log holds two copies, for example at entries 3 and 9.
                // Until then, both return the same index.
                return log.lastIndexOf("GET /api/get/user_recommendations/104,1/0/30") > log.indexOf("GET /api/get/user_recommendations/104,1/0/30");
            }
        });
        Screens.settle();
        // After the refetch settles, the adapter holds no items.
        assertEquals(0, ((ProductRecyclerView) screen.findViewById(R.id.product_listing_recycler)).getAdapter().getItemCount());
    }

    /**
     * Returns the first visible Button whose text equals the given text. contentEquals lets the
     * String compare against the CharSequence the button holds. When nothing matches, the error
     * lists every visible text.
     */
    private Button button(String text) {
        for (Button button : Screens.views(screen.getWindow().getDecorView(), Button.class)) {
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text + " in " + Screens.texts(screen));
    }
}
