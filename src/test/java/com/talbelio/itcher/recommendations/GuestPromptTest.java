/*
 * A Robolectric test of the guest flow: setUp logs a user in and then out, and the test opens a
 * browse link as that guest. The link goes through the deep-link dispatcher, which must start one
 * browse screen for the linked category. The register prompt must be absent at first and appear
 * only after the main looper is advanced past its delay.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.DeepLinkDispatchActivity;
import com.talbelio.itcher.managers.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** A guest who opens a browse link browses its category and is asked to register half a minute later. */
@RunWith(RobolectricTestRunner.class)
public class GuestPromptTest {

    /**
     * Logging in and then out leaves the app in the guest state. followStartedActivity picks up
     * the screen that logout starts, so the queue is empty before the test begins.
     */
    @Before
    public void setUp() {
        Screens.useTouchMode();
        AppDriver.backEnd().reset();
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        // The side menu's own-details reply lands before the log-out, not after it.
        Screens.settle();
        NavigationManager.getInstance().logout();
        AppDriver.followStartedActivity();
    }

    @Test
    public void guestBrowsesTheLinksCategoryAndIsPromptedToRegister() {
        // The explicit class makes the link go to the dispatcher directly instead of being
        // resolved through intent filters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/movies"));
        link.setClass(RuntimeEnvironment.getApplication(), DeepLinkDispatchActivity.class);
        AppDriver.launch(DeepLinkDispatchActivity.class, link);
        final org.robolectric.shadows.ShadowApplication application = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // The dispatcher starts browse once it has worked on the link, so the test polls until a
        // started activity is queued.
        AppDriver.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return application.peekNextStartedActivity() != null;
            }
        });
        AppCompatActivity browse = (AppCompatActivity) AppDriver.followStartedActivity();
        assertEquals(BrowseActivity.class, browse.getClass());
        Screens.awaitText(browse, "Orbit of Ash");
        assertEquals(Arrays.asList("Drama", "Comedy", "Science Fiction", "Thriller"), Screens.categoryNames(browse));
        // Nothing else was started after browse, so the dispatcher launched only one screen.
        assertNull(application.peekNextStartedActivity());
        assertNull(browse.getSupportFragmentManager().findFragmentByTag("PromptToRegister"));

        // Advancing the main looper by 31 seconds runs the callbacks posted with a delay of up to
        // that long, the register prompt's among them.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        assertNotNull(browse.getSupportFragmentManager().findFragmentByTag("PromptToRegister"));
    }
}
