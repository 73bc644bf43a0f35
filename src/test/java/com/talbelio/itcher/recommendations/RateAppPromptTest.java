/*
 * Robolectric tests of when the rate-app prompt shows at session start. The tests seed the stored
 * install time and the launch and crash counters before logging in. They then advance the main
 * looper by a minute and look for the prompt's fragment under its tag.
 */
package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.utils.EncryptedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** RateAppDialogFragment.showIfEligible at session start: its launch, age, loved-category and crash rules. */
@RunWith(RobolectricTestRunner.class)
public class RateAppPromptTest {

    /**
     * Eight days puts the stored install time more than a week in the past.
     */
    private static final long EIGHT_DAYS = TimeUnit.DAYS.toMillis(8);

    @Before
    public void setUp() {
        Screens.useTouchMode();
        AppDriver.backEnd().reset();
        BackEndCalls.loveMovies();
    }

    @Test
    public void fourthLaunchAWeekAfterInstallingShowsThePromptAMinuteLater() {
        // With three launches stored, this login is the fourth.
        preferences().edit().putLong("FirstInstallationTime", System.currentTimeMillis() - EIGHT_DAYS).putInt("LaunchesSoFar", 3).commit();

        AppCompatActivity screen = (AppCompatActivity) AppDriver.startLoggedIn("tester@example.com", "secret123");
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("RateApp"));
        // 61 seconds passes the prompt's one-minute delay.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("RateApp"));
        // The request counter records that the prompt was shown once.
        assertTrue(preferences().getInt("RequestsSoFar", 0) == 1);
    }

    @Test
    public void firstLaunchOrAPastCrashShowsNoPrompt() {
        // With nothing seeded, this counts as a first launch: no prompt appears, but the install
        // time is stored.
        AppCompatActivity first = (AppCompatActivity) AppDriver.startLoggedIn("tester@example.com", "secret123");
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(first.getSupportFragmentManager().findFragmentByTag("RateApp"));
        assertTrue(preferences().contains("FirstInstallationTime"));

        // Every other value is eligible here, so the stored crash alone has to keep the prompt
        // away.
        preferences().edit().putLong("FirstInstallationTime", System.currentTimeMillis() - EIGHT_DAYS).putInt("LaunchesSoFar", 3).putInt("CrashesSoFar", 1).commit();
        AppCompatActivity afterCrash = (AppCompatActivity) AppDriver.startLoggedIn("tester@example.com", "secret123");
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(afterCrash.getSupportFragmentManager().findFragmentByTag("RateApp"));
    }

    /**
     * Builds a new EncryptedPreferences over the "itcher_preferences" file on each call, and the
     * tests seed and read values only through it.
     */
    private static EncryptedPreferences preferences() {
        Context context = RuntimeEnvironment.getApplication();
        return new EncryptedPreferences(context, context.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
    }
}
