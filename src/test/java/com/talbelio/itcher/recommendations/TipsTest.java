/*
 * Checks that each highlight tip shows once, on phone-sized windows fixed by the Config
 * qualifiers. Tips are framework DialogFragments found by tag in the activity's fragment manager.
 * scrollUntilShown scrolls 400 px per poll until a tag appears, then checks the tip has room and
 * its label lies inside its highlighter. "Once" is checked by scrolling a fresh screen 40 times
 * and asserting no tip fragment exists. assertRingOn and assertLabelInside draw a view onto a
 * bitmap-backed Canvas subclass that records or checks its drawCircle and drawText calls.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.groups.GroupScreens;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.TipHighlighter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The highlight tips, once each: on the recommendations screen the filter tip, then the
 * couple-recommendations tip; on a group's recommendations the thumb-up tip, on a phone-sized
 * window. Each tip's words are drawn inside its view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TipsTest {

    @Before
    public void setUp() {
        Screens.useTouchMode();
        // The extended seed and loved movies give a long Movies list to scroll, as in
        // RecommendationsTest.
        TestCatalogue.use();
        BackEndCalls.loveMovies();
    }

    @After
    public void tearDown() {
        TestCatalogue.drop();
    }

    @Test
    public void scrollingFarShowsTheFilterTipThenTheCoupleTipOnce() {
        Activity screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Drama Reel 01");
        // The filters fetch is awaited and settled before scrolling starts.
        Screens.awaitRequest("GET /api/get/user_product_filters/104");
        Screens.settle();
        DialogFragment filterTip = scrollUntilShown(screen, "HighlightFilterDialog");
        // The ring's centre must fall on the filter action it points to.
        assertRingOn(filterTip.getView().findViewById(R.id.filter_highlighter), screen.findViewById(R.id.recommendations_action_filter));
        filterTip.dismiss();

        // Back at the root list, further scrolling brings the couple-recommendations tip.
        screen.onBackPressed();
        Screens.awaitText(screen, "Deep Blue Planet");
        scrollUntilShown(screen, "HLCoupleRecsDialog").dismiss();

        // A fresh login then scrolls 40 × 400 px = 16000 px. Neither tip may come back.
        Activity again = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.awaitText(again, "Deep Blue Planet");
        ProductRecyclerView list = (ProductRecyclerView) again.findViewById(R.id.product_listing_recycler);
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 400);
            Screens.settle();
        }
        assertNull(again.getFragmentManager().findFragmentByTag("HLCoupleRecsDialog"));
        assertNull(again.getFragmentManager().findFragmentByTag("HighlightFilterDialog"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void scrollingAGroupsRecommendationsShowsTheThumbUpTipOnce() {
        // Accepts the tester's first pending group invitation through the back end, so Film Club
        // can be opened. The JSON pointer picks that invitation's id.
        String invitation = GroupScreens.get("/api/get/user_group_invitation/104").at("/pending_invitations/0/invitation_id").asText();
        GroupScreens.post("/api/update/user_group_invitation", "user_id=104&invitation_id=" + invitation + "&accepted=true");
        GroupRecommendationsActivity group = openFilmClub();
        scrollUntilShown(group, groupRecommendations(group), "HighlightThumbFragment").dismiss();

        GroupRecommendationsActivity again = openFilmClub();
        ProductRecyclerView list = groupRecommendations(again);
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 400);
            Screens.settle();
        }
        assertNull(again.getFragmentManager().findFragmentByTag("HighlightThumbFragment"));
    }

    /**
     * Opens the hub, switches to the Groups tab, taps the Film Club row, then follows the started
     * group screen. It waits until "Drama Reel 01" shows.
     */
    private static GroupRecommendationsActivity openFilmClub() {
        SharedRecommendationsActivity hub = GroupScreens.openHub();
        GroupScreens.tap(hub, hub.getString(R.string.label_groups));
        GroupScreens.tapRow(hub, "Film Club");
        GroupRecommendationsActivity group = (GroupRecommendationsActivity) AppDriver.followStartedActivity();
        Screens.awaitText(group, "Drama Reel 01");
        return group;
    }

    /**
     * The group screen is searched for the visible ProductRecyclerView whose type is
     * GROUP_RECOMMENDATIONS; the first one found is used.
     */
    private static ProductRecyclerView groupRecommendations(Activity group) {
        for (ProductRecyclerView list : Screens.views(group.getWindow().getDecorView(), ProductRecyclerView.class)) {
            if (list.getType() == ProductRecyclerView.ListType.GROUP_RECOMMENDATIONS) {
                return list;
            }
        }
        throw new AssertionError("no group recommendations list");
    }

    /** Fails unless the centre of the ring the tip draws lies on the control on the screen. */
    private static void assertRingOn(View highlighter, View control) {
        final float[] centre = new float[2];
        // The override records the centre without calling super. Only the last circle drawn
        // counts.
        highlighter.draw(new Canvas(Bitmap.createBitmap(highlighter.getWidth(), highlighter.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                centre[0] = cx;
                centre[1] = cy;
            }
        });
        int[] tip = new int[2];
        highlighter.getLocationOnScreen(tip);
        int[] at = new int[2];
        control.getLocationOnScreen(at);
        // The centre is relative to the highlighter, so its screen offset is added before
        // comparing. For example, a tip at 0,80 with centre 380,40 gives 380,120.
        float x = tip[0] + centre[0];
        float y = tip[1] + centre[1];
        assertTrue("ring at " + x + "," + y + ", control at " + at[0] + "," + at[1],
                x >= at[0] && x < at[0] + control.getWidth() && y >= at[1] && y < at[1] + control.getHeight());
    }

    private static DialogFragment scrollUntilShown(final Activity screen, final String tag) {
        return scrollUntilShown(screen, (ProductRecyclerView) screen.findViewById(R.id.product_listing_recycler), tag);
    }

    private static DialogFragment scrollUntilShown(final Activity screen, final ProductRecyclerView list, final String tag) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll scrolls further, so the wait ends at the first scroll after which the
                // tag exists.
                list.scrollBy(0, 400);
                return screen.getFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        // Lets the tip finish laying out before its size and label are checked.
        Screens.settle();
        DialogFragment tip = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        AppDriver.assertHasRoom(tip.getView());
        // The first TipHighlighter in the tip's view is the one checked.
        assertLabelInside(Screens.views(tip.getView(), TipHighlighter.class).get(0));
        return tip;
    }

    /** Fails unless each line of the tip's words is drawn inside the tip's view. */
    private static void assertLabelInside(final View highlighter) {
        highlighter.draw(new Canvas(Bitmap.createBitmap(highlighter.getWidth(), highlighter.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Adding the negative ascent to the baseline gives the line's top, and adding the
                // descent gives its bottom; both must lie in 0..height. For example, y 30, ascent
                // -22 and descent 6 give 8 and 36, inside a 100 px view.
                assertTrue(text + " drawn at y " + y + " in a view " + highlighter.getHeight() + " px high",
                        y + paint.ascent() >= 0 && y + paint.descent() <= highlighter.getHeight());
            }
        });
    }
}
