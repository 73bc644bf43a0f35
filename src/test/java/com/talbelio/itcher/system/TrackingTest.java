/*
 * Drives a signed-in app through AppDriver and checks two outputs. Screen views and menu events
 * must appear as messages logged under the "FirebaseAnalytics" tag. Engagement and recommendation
 * impressions must appear as requests in the back end's request log. Before each test the back end
 * is reset and EarlierSession is forgotten, so counts of requests start from what that test alone
 * caused.
 */
package com.talbelio.itcher.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.utils.ProductUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Screens and events reach the analytics stand-in; engagement and impressions reach the back end. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Runs before every test; without the reset, requests from an earlier test would be counted by
     * backEndCalls.
     */
    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
        EarlierSession.forget();
    }

    /**
     * Messages come back in the order they were logged; the tests check only whether a whole
     * message is present.
     */
    private static List<String> analyticsLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Keeps the requests whose text starts with the given method and path; for example, "POST
     * /api/engagement/track" matches "POST /api/engagement/track {user_id=104, ...}".
     */
    private static List<String> backEndCalls(String call) {
        List<String> calls = new ArrayList<>();
        for (String request : AppDriver.backEnd().requestLog()) {
            if (request.startsWith(call)) {
                calls.add(request);
            }
        }
        return calls;
    }

    @Test
    public void screensAndMenuEventsReachAnalytics() {
        // Signing in with these credentials yields user id 104, which every analytics message and
        // request body below carries.
        Activity screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        assertTrue(analyticsLog().contains("screen Browse user 104"));

        ((NavigationView) screen.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.side_menu_faq, 0);

        // Choosing the FAQ item logs a CoreUI event with action Menu and label FAQ, and also a
        // view of the FAQ screen.
        assertTrue(analyticsLog().contains("event CoreUI Bundle[{action=Menu, label=FAQ}] user 104"));
        assertTrue(analyticsLog().contains("screen FAQ user 104"));
    }

    @Test
    public void engagementReachesTheBackEnd() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");

        // Each argument shows up in the request body: "5001" as product_id, 1 as ea, 7 as action
        // and "Netflix" as value.
        TrackingManager.getInstance().trackEngagement("5001", 1, 7, "Netflix");

        // The request is checked through AppDriver.await with a condition on the request log,
        // rather than asserted at once.
        AppDriver.await(() -> backEndCalls("POST /api/engagement/track").contains(
                "POST /api/engagement/track {user_id=104, ea=1, product_id=5001, action=7, value=Netflix}"));
    }

    @Test
    public void recommendationImpressionsAreSentEveryTenProducts() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        // Sends whatever start-up queued and waits for that one request, so the count below starts
        // from 1.
        ProductUtils.firePendingRecommendationPixels();
        AppDriver.await(() -> backEndCalls("POST /api/update/user_product_serve_count").size() == 1);

        // Queues nine ids, 5001 to 5009, which is one fewer than a batch of ten.
        for (int id = 5001; id < 5010; id++) {
            ProductUtils.queueRecommendedPixel(String.valueOf(id));
        }
        // A null id is queued as well; the assertion after it shows that neither the nine ids nor
        // the null caused a send.
        ProductUtils.queueRecommendedPixel(null);
        assertEquals(1, backEndCalls("POST /api/update/user_product_serve_count").size());
        // The tenth id completes the batch, so a second request is expected.
        ProductUtils.queueRecommendedPixel("5010");

        AppDriver.await(() -> backEndCalls("POST /api/update/user_product_serve_count").size() == 2);
        // The second request lists the ten ids in the order they were queued, and the null does
        // not appear among them.
        assertEquals("POST /api/update/user_product_serve_count {user_id=104, product_ids=5001,5002,5003,5004,5005,5006,5007,5008,5009,5010}",
                backEndCalls("POST /api/update/user_product_serve_count").get(1));
    }
}
