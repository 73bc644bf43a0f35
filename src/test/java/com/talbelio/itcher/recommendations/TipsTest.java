package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DialogFragment;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.views.ProductRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The highlight tips on the recommendations screen: the filter tip, then the couple-recommendations tip, once each. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TipsTest {

    @Before
    public void setUp() {
        Screens.useTouchMode();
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
        Screens.awaitRequest("GET /api/get/user_product_filters/104");
        Screens.settle();
        scrollUntilShown(screen, "HighlightFilterDialog").dismiss();

        screen.onBackPressed();
        Screens.awaitText(screen, "Deep Blue Planet");
        scrollUntilShown(screen, "HLCoupleRecsDialog").dismiss();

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

    private static DialogFragment scrollUntilShown(final Activity screen, final String tag) {
        final ProductRecyclerView list = (ProductRecyclerView) screen.findViewById(R.id.product_listing_recycler);
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollBy(0, 400);
                return screen.getFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
    }
}
