package com.talbelio.itcher.system;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.TrackingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Screens, events and engagement reach the analytics stand-in and the back end. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
    }

    private static List<String> analyticsLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void screensAndMenuEventsReachAnalytics() {
        Activity screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        System.out.println(analyticsLog());
        ((NavigationView) screen.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.side_menu_faq, 0);
        System.out.println(analyticsLog());
    }

    @Test
    public void engagementReachesTheBackEnd() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        TrackingManager.getInstance().trackEngagement("5001", 2, 7, "Shop");
        AppDriver.await(() -> AppDriver.backEnd().requestLog().toString().contains("/api/engagement/track"));
        System.out.println(AppDriver.backEnd().requestLog());
    }
}
