/*
 * Exercises the app bar's search box on the first screen: suggestions, full results, narrowing by
 * a category filter, per-user history and the minimum query length. setUp resets the back end,
 * logs in, waits for the list and clicks the input, so each test starts with the search box
 * active. Typing is done with setText, and the search key with onEditorAction and
 * IME_ACTION_SEARCH. Outcomes are read from the request log, visible texts and SearchHistoryUtils.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.utils.SearchHistoryUtils;
import com.talbelio.itcher.views.widgets.CategoryFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The app bar's search box: suggestions, results, the category filter bar and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Activity screen;
    private EditText input;

    @Before
    public void setUp() {
        Screens.useTouchMode();
        AppDriver.backEnd().reset();
        screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(screen, "Deep Blue Planet");
        input = (EditText) screen.findViewById(R.id.search_input);
        input.performClick();
    }

    @Test
    public void suggestionLeadsToResultsFilteredByCategory() {
        input.setText("harb");
        // Typing alone sends the simple name search. The body starts with the typed text, "harb".
        Screens.awaitRequest("POST /api/search/product_name_simple/0/30 {product_name=harb");
        Screens.awaitText(screen, "Harbor Lights");
        // The tap is limited to the suggestions view, so a matching title elsewhere on screen is
        // not hit.
        tapText(screen.findViewById(R.id.search_suggestions), "Harbor Lights");

        // Picking a suggestion runs the full product search with the suggestion's whole name.
        Screens.awaitRequest("POST /api/search/product/0/30 {product_name=Harbor Lights");
        Screens.awaitText(screen, "Harbor Lights");
        input.setText("harbor");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // "harbor" matches both Harbor Lights and The Quiet Harbor before any category filter is
        // applied.
        Screens.awaitText(screen, "The Quiet Harbor");

        for (CategoryFilter filter : Screens.views(screen.getWindow().getDecorView(), CategoryFilter.class)) {
            // Clicks the filter for category "2", which adds category_id=2 to the request. Only
            // Harbor Lights then stays.
            if ("2".equals(filter.getCategoryId())) {
                filter.performClick();
            }
        }
        Screens.awaitRequest("POST /api/search/product/0/30 {product_name=harbor, category_id=2}");
        Screens.settle();
        Screens.awaitText(screen, "Harbor Lights");
        assertFalse(Screens.texts(screen).contains("The Quiet Harbor"));
    }

    @Test
    public void searchesAreKeptPerUserUntilCleared() {
        input.setText("orbit");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Screens.awaitText(screen, "Orbit of Ash");
        // The query is stored under user id 104 as its only entry. User 101 has either no history
        // object or an empty one.
        assertEquals(Collections.singletonList("orbit"), SearchHistoryUtils.getSearchHistory("104").getQueries());
        assertTrue(SearchHistoryUtils.getSearchHistory("101") == null || SearchHistoryUtils.getSearchHistory("101").isEmpty());

        // Emptying the input brings back the history box listing the earlier query.
        input.setText("");
        Screens.awaitText(screen, "orbit");
        View historyBox = screen.findViewById(R.id.search_history_box);
        assertTrue("recent searches are printed over the list", historyBox.getBackground() != null && historyBox.getBackground().getOpacity() == PixelFormat.OPAQUE);
        AppDriver.assertHasRoom(screen.findViewById(R.id.action_clear_search_history));
        screen.findViewById(R.id.action_clear_search_history).performClick();

        // Clearing hides the box and empties the history stored for 104.
        assertEquals(View.GONE, screen.findViewById(R.id.search_history_box).getVisibility());
        SearchHistoryUtils.SearchHistory history = SearchHistoryUtils.getSearchHistory("104");
        assertTrue(history == null || history.isEmpty());
    }

    @Test
    public void tooShortQueryIsNotSentAndAnUnknownOneEmptiesTheList() {
        // A one-letter query never reaches the product search endpoint, and the listing stays in
        // place.
        input.setText("o");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Screens.settle();
        assertFalse(AppDriver.backEnd().requestLog().toString().contains("POST /api/search/product/"));
        Screens.awaitText(screen, "Deep Blue Planet");

        input.setText("zzzz");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Screens.awaitRequest("POST /api/search/product/0/30 {product_name=zzzz");
        Screens.settle();
        // An unknown query still sends a search, and the list ends with zero items.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) screen.findViewById(R.id.product_listing_recycler)).getAdapter().getItemCount());
    }

    /**
     * Clicks the first visible TextView under root whose text equals the given text; otherwise it
     * fails naming that text.
     */
    private static void tapText(View root, String text) {
        for (TextView view : Screens.views(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }
}
