/*
 * Robolectric tests for sharing a product and a review through the app's own share sheet, for
 * opening a provider's link, and for the shop tab. The tests register activities in Robolectric's
 * package manager before opening the screen. installChatApp makes exactly one share target exist,
 * and shareThroughTheSheet taps it in the sheet's grid and returns the intent that was started.
 * Provider taps depend on a browser activity being registered, or on Robolectric refusing
 * unresolved activities, which leads to the toast. Tracking is checked through the requests the
 * back end receives and, for the provider tap, through the analytics log.
 */
package com.talbelio.itcher.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAndBuyTest {

    /**
     * The only share target the tests register; shareThroughTheSheet asserts the started intent
     * goes here.
     */
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");

    /**
     * Registers CHAT as able to receive plain-text ACTION_SEND. addDataType declares a checked
     * exception for a malformed type, which is rethrown as an AssertionError so the test stops
     * there.
     */
    private static void installChatApp() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        install(CHAT, filter);
    }

    /**
     * Registers the activity first, then adds the given filter to it. CATEGORY_DEFAULT is added
     * because implicit intents only resolve to activities whose filters include it. The caller's
     * filter object is changed in place.
     */
    private static void install(ComponentName app, IntentFilter filter) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(app);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(app, filter);
    }

    /**
     * Expects the share sheet to be attached already. It requires exactly one listed app and
     * clicks the view built for position 0. getNextStartedActivity removes the intent from
     * Robolectric's queue, so a later call sees the next one.
     */
    private static Intent shareThroughTheSheet(ProductDetailsActivity details) {
        DialogFragment sheet = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ShareSheetFragment");
        GridView apps = (GridView) sheet.getView().findViewById(R.id.share_grid);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CHAT, shared.getComponent());
        return shared;
    }

    /** Taps from a product opened from the recommendations are tracked (the code tracks no others). */
    private static ProductDetailsActivity openHarborLightsFromTheRecommendations() {
        return ProductDetailsDriver.openRecommended("TV Shows", "Harbor Lights", "5102", "5103", "5104", "5121", "5122");
    }

    @Test
    public void shareAProductFromTheMenu() {
        installChatApp();
        ProductDetailsActivity details = openHarborLightsFromTheRecommendations();
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        ProductDetailsDriver.settle();

        Intent shared = shareThroughTheSheet(details);
        assertEquals("Check out Harbor Lights on Itcher\nhttps://www.catalog.example/tv-shows/5101",
                shared.getStringExtra(Intent.EXTRA_TEXT));
        // The tracking request carries the product id and the chosen app's package as its value.
        ProductDetailsDriver.awaitRequest("product_id=5101, action=8, value=com.example.chat}");
    }

    @Test
    public void shareAReview() {
        installChatApp();
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        details.findViewById(R.id.overview_reviews_slider).findViewById(R.id.action_share).performClick();
        ProductDetailsDriver.settle();

        Intent shared = shareThroughTheSheet(details);
        // The shared text for a review links to the review under its product's path, not to the
        // product alone.
        assertEquals("A review of The Quiet Harbor on Itcher\nhttps://www.catalog.example/movies/5001/review/7001/",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void watchItOnAProviderOpensItsLinkAndIsTracked() {
        // A browser that takes https VIEW intents is registered so that the provider's link
        // resolves to an activity.
        IntentFilter browsable = new IntentFilter(Intent.ACTION_VIEW);
        browsable.addDataScheme("https");
        install(new ComponentName("com.example.browser", "com.example.browser.Browser"), browsable);
        ProductDetailsActivity details = openHarborLightsFromTheRecommendations();
        // The provider image is awaited because it is only shown once the screen's data has
        // loaded.
        View provider = ProductDetailsDriver.awaitView(details, R.id.ecommerce_provider_image, null);
        AppDriver.assertHasRoom(provider);
        provider.performClick();

        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://watch.example/netflix/5101", link.getDataString());
        ProductDetailsDriver.awaitRequest("product_id=5101, action=7, value=Netflix}");
        // The analytics event is checked through Robolectric's captured log under its tag, and the
        // message must match exactly, including the user id.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals(
                "event Watch - TV Shows Bundle[{action=https://watch.example/netflix/5101, label=5101 - Harbor Lights}] user 104")));
    }

    @Test
    public void watchItOnAProviderThatNoAppOpensShowsAToast() {
        // With activity checks on, starting an intent that no registered activity handles throws.
        // No browser is registered here, so the tap hits that case and the app shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ProductDetailsActivity details = openHarborLightsFromTheRecommendations();
        ProductDetailsDriver.awaitView(details, R.id.ecommerce_provider_image, null).performClick();

        assertEquals(details.getString(R.string.ecommerce_no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShopTabFallsBackToTheBuyLinksOfAnyCountry() {
        // the back end gives buy links for no country in particular (""), none for the user's
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        // The shop tab's page is built by the view pager, so the wrapper is searched for inside
        // the pager after the tab is selected.
        ProductDetailsDriver.selectTab(details, "Shop");
        View shop = ProductDetailsDriver.find(details.getViewPager(), R.id.ecommerce_wrapper, null);
        List<String> texts = AppDriver.visibleTexts(shop);
        // Expected order: the header, then two identical entries, each with a title, a price and a
        // buy button.
        assertEquals(Arrays.asList("Buy The Quiet Harbor", "The Quiet Harbor", "USD9.99", "Buy it", "The Quiet Harbor", "USD9.99", "Buy it"), texts);

        shop.findViewById(R.id.shop_button_buy_it).performClick();
        // The buy button opens the link of the first entry.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://shop.example/itunes/5001", link.getDataString());
    }
}
