/*
 * Checks both ways an install referrer reaches the deep-link dispatcher: the INSTALL_REFERRER
 * broadcast, delivered on the main looper, and the splash screen's query through the install
 * referrer API, answered by PlayStoreReferrerService. The URL-encoded deep_link parameter becomes
 * the data of a DeepLinkDispatchActivity start, which then leads to the profile; a referrer
 * without that parameter starts nothing. Each test resets the back end and forgets any earlier
 * user first.
 */
package com.talbelio.itcher.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.activities.DeepLinkDispatchActivity;
import com.talbelio.itcher.activities.InitActivity;
import com.talbelio.itcher.activities.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An install referrer that holds a link opens it, from the broadcast or from the splash check. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    /**
     * The deep_link value is percent-encoded, %3A for ':' and %2F for '/', so decoded it is the
     * profile link asserted below.
     */
    private static final String REFERRER = "utm_source=share&deep_link=https%3A%2F%2Fapp.example%2Fprofile%2F101%2F";

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
        EarlierSession.forget();
    }

    @Test
    public void referrerBroadcastOpensItsLinkAndReachesTheCampaignReceiver() {
        application.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(application.getPackageName()).putExtra("referrer", REFERRER));
        // Broadcast receivers run on the main looper, so idling it delivers the broadcast before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        Intent link = shadowOf(application).peekNextStartedActivity();
        assertEquals(DeepLinkDispatchActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://app.example/profile/101/", link.getDataString());
        // The whole referrer string, not only its link, is kept under "referrer" in the
        // campaign_tracking preferences.
        assertEquals(REFERRER, application.getSharedPreferences("campaign_tracking", Context.MODE_PRIVATE).getString("referrer", null));
        // Following the dispatcher's start runs it, and it queues the profile start
        // asynchronously.
        AppDriver.followStartedActivity();
        AppDriver.await(() -> shadowOf(application).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class, AppDriver.followStartedActivity().getClass());
    }

    @Test
    public void referrerWithoutALinkOpensNothing() {
        application.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(application.getPackageName()).putExtra("referrer", "utm_source=google-play&utm_medium=organic"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(application).peekNextStartedActivity());
    }

    @Test
    public void splashScreenOpensTheLinkOfTheInstallReferrerOnce() {
        // Must run before the launch so that the splash's bind to the referrer service reaches
        // this answer.
        PlayStoreReferrerService.install(application, REFERRER);
        AppDriver.launch(InitActivity.class);
        AppDriver.followStartedActivity();
        // InitActivity starts the splash; idling lets the referrer answer arrive and the
        // dispatcher start be queued.
        shadowOf(Looper.getMainLooper()).idle();

        Activity dispatch = AppDriver.followStartedActivity();
        assertEquals(DeepLinkDispatchActivity.class, dispatch.getClass());
        assertEquals("https://app.example/profile/101/", dispatch.getIntent().getDataString());
        AppDriver.await(() -> shadowOf(application).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class, AppDriver.followStartedActivity().getClass());
        // Emptying the queue makes the final null check see only what the second launch starts.
        while (shadowOf(application).getNextStartedActivity() != null) {
            // the next start begins afresh
        }

        AppDriver.launch(InitActivity.class);
        AppDriver.followStartedActivity();
        shadowOf(Looper.getMainLooper()).idle();
        // The second launch starts nothing after the splash, since the referrer link is opened
        // only once.
        assertNull(shadowOf(application).peekNextStartedActivity());
    }
}
