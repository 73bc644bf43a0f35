/*
 * Helpers shared by the listing tests to find what a user sees and to tap category buttons and
 * rating bulbs. They also wait for a text, a logged back-end request or a short pause. Lookups
 * walk the view tree depth-first from a root and skip any view that is not VISIBLE together with
 * its children. A lookup that finds nothing throws AssertionError naming what it looked for. Waits
 * poll through AppDriver.await.
 */
package com.talbelio.itcher.recommendations;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.widgets.CategoryButton;
import com.talbelio.itcher.views.widgets.ItcherRatingBulb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Finds what a user sees and taps on the listing screens. */
final class Screens {

    private Screens() {
    }

    /**
     * Matches come back in tree order, with the root first when it matches itself.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A hidden parent hides its whole subtree, so returning here skips every descendant as
        // well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The names on the visible category buttons, in order. */
    static List<String> categoryNames(Activity activity) {
        List<String> names = new ArrayList<>();
        for (CategoryButton button : views(activity.getWindow().getDecorView(), CategoryButton.class)) {
            names.add(button.getCategoryName());
        }
        return names;
    }

    static void tapCategory(Activity activity, String name) {
        tapCategory(activity.getWindow().getDecorView(), name);
    }

    /**
     * Taking a root view lets callers search a dialog's window, not only an activity's. Only the
     * first button with the name is clicked.
     */
    static void tapCategory(View root, String name) {
        for (CategoryButton button : views(root, CategoryButton.class)) {
            if (name.equals(button.getCategoryName())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no category button " + name);
    }

    /** The listing card that shows the product's name. */
    static View card(Activity activity, String productName) {
        // Returns the first visible CardView whose visible texts include the name. Callers then
        // search that card for its bulbs.
        for (android.support.v7.widget.CardView card : views(activity.getWindow().getDecorView(), android.support.v7.widget.CardView.class)) {
            if (AppDriver.visibleTexts(card).contains(productName)) {
                return card;
            }
        }
        throw new AssertionError("no card for " + productName + " in " + texts(activity));
    }

    static ItcherRatingBulb bulb(View card, int value) {
        for (ItcherRatingBulb bulb : views(card, ItcherRatingBulb.class)) {
            // Bulbs are picked by their rating value, not their position on the card.
            if (bulb.getRating().getValue() == value) {
                return bulb;
            }
        }
        throw new AssertionError("no rating bulb " + value);
    }

    /** Waits until the text shows, scrolling the product list to each position in turn. */
    static void awaitText(final Activity activity, final String text) {
        // The list is null on screens without a product list. The loop then only rechecks texts.
        final ProductRecyclerView list = (ProductRecyclerView) activity.findViewById(R.id.product_listing_recycler);
        final int[] position = {0};
        try {
            AppDriver.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    if (texts(activity).contains(text)) {
                        return true;
                    }
                    // Runs 20 ms of main-looper work between checks so posted updates and replies
                    // get applied.
                    org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                    if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                        // Cycles through positions so items further down get bound and their texts
                        // appear. With 30 items the order is 1, 2, …, 29, 0, 1, and so on.
                        position[0] = (position[0] + 1) % list.getAdapter().getItemCount();
                        list.scrollToPosition(position[0]);
                    }
                    return false;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown in " + texts(activity));
        }
    }

    /** A phone's screen is in touch mode: no view takes the focus on its own. */
    static void useTouchMode() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Searches the whole request log, so a request sent before this call also satisfies the wait.
     */
    static void awaitRequest(final String prefix) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String request : AppDriver.backEnd().requestLog()) {
                    if (request.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Lets posted work and late replies run for a moment. */
    static void settle() {
        // The deadline uses wall-clock time. The wait keeps polling through AppDriver.await until
        // 300 ms have passed.
        final long until = System.currentTimeMillis() + 300;
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > until;
            }
        });
    }
}
