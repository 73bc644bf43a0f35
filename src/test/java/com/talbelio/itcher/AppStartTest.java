package com.talbelio.itcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.talbelio.itcher.activities.InitActivity;
import com.talbelio.itcher.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's start, as the README's start command runs it: the launcher activity hands over to the
 * splash screen, whose screen name and visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheSplashScreenWithItsChoices() {
        AppDriver.launch(InitActivity.class);
        Activity screen = AppDriver.followStartedActivity();
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertEquals(SplashActivity.class, screen.getClass());
        assertTrue(texts.contains(screen.getString(R.string.action_log_in)));
        assertTrue(texts.contains(screen.getString(R.string.action_sign_up_email)));
        // the background images fade in and scroll on their own
        RecyclerView images = (RecyclerView) screen.findViewById(R.id.splash_product_images);
        int start = images.computeVerticalScrollOffset();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(images.computeVerticalScrollOffset() > start);

        // Log in, then back: they scroll on
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        ((SplashActivity) screen).logIn(null);
        instrumentation.callActivityOnPause(screen);
        AppDriver.followStartedActivity().onBackPressed();
        instrumentation.callActivityOnResume(screen);
        int resumed = images.computeVerticalScrollOffset();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(images.computeVerticalScrollOffset() > resumed);
    }
}
