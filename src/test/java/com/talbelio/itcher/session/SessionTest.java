/*
 * Covers what follows once a session exists: the side drawer filled from the back end, log-out,
 * the first screen chosen from the user's ratings, and the version check that shows an update
 * dialog. Tests reset the back end and seed preferences or back-end data. They enter the session
 * either through stored credentials and the automatic log-in, or through AppDriver.startLoggedIn.
 * The update tests advance the main looper four seconds, wait for the fragment tagged "UpdateApp",
 * and check it by its visible texts and buttons.
 */
package com.talbelio.itcher.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.InitActivity;
import com.talbelio.itcher.activities.RecommendationsActivity;
import com.talbelio.itcher.activities.SplashActivity;
import com.talbelio.itcher.managers.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The session start after log-in, the update check it schedules, the side drawer and log-out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
    }

    @Test
    public void theSessionOpensWithTheUsersDrawerAndLogOutReturnsToTheSplashScreen() {
        // Stored e-mail credentials make the splash screen log in on its own, with no tap.
        Screens.preferences().edit().putInt("login_method", 3).putString("username", "tester@example.com")
                .putString("password", "secret123").commit();
        AppDriver.launch(InitActivity.class);
        // This follow yields the splash screen, whose automatic log-in then starts the session
        // screen.
        AppDriver.followStartedActivity();
        // The holding variant keeps the back end's answers waiting until the browse screen is laid
        // out, so the drawer is filled by answers that arrive after it exists.
        Activity first = Screens.nextBeforeTheNetworkAnswers();
        assertEquals(BrowseActivity.class, first.getClass());
        final NavigationView drawer = (NavigationView) first.findViewById(R.id.side_menu);
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen name comes with a later user-details answer, so the test waits until
                // the field has text.
                return ((TextView) drawer.findViewById(R.id.screen_name)).getText().length() > 0;
            }
        });
        assertEquals("Test User", ((TextView) drawer.findViewById(R.id.screen_name)).getText().toString());
        // The expected count comes from the back end's reset data for this account.
        assertEquals("1", ((TextView) drawer.findViewById(R.id.ratings_counter)).getText().toString());

        // Fires the drawer's log-out item directly, as a tap on it would, without opening the
        // drawer first.
        drawer.getMenu().performIdentifierAction(R.id.side_menu_logout, 0);
        Activity splash = Screens.next();
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(Screens.shown(splash, R.id.email_login_button));
        assertFalse(Screens.preferences().contains("login_method"));
        assertFalse(Screens.preferences().contains("password"));
        // All three keys must go, so the next launch neither logs in again nor reuses the previous
        // user's id.
        assertFalse(Screens.preferences().contains("preferences_own_user_id"));
    }

    @Test
    public void aUserWhoLovesACategoryStartsOnTheRecommendations() throws Exception {
        // Five movies rated on another phone: the back end keeps them for the next log-in here.
        for (String movie : new String[]{"5001", "5002", "5003", "5004", "5005"}) {
            // Posts straight to the back end's rating endpoint, as another phone would, so the
            // ratings exist before this phone logs in.
            HttpURLConnection post = (HttpURLConnection) new URL(AppDriver.backEnd().getEndpoint() + "/api/create/user_rating").openConnection();
            post.setDoOutput(true);
            // Each body rates one movie 5 for user 104, the id the e-mail log-in test expects for
            // this account; with these five the app opens recommendations instead of browse.
            post.getOutputStream().write(("user_id=104&product_id=" + movie + "&rating=5").getBytes("UTF-8"));
            assertEquals(200, post.getResponseCode());
        }
        assertEquals(RecommendationsActivity.class, AppDriver.startLoggedIn("tester@example.com", "secret123").getClass());
    }

    @Test
    public void aVersionBelowTheMinimumForcesTheUpgradeDialog() {
        // Raises the back end's minimum version code to 2, so that the version check treats the
        // running build as too old, as this test expects.
        AppDriver.backEnd().seed().with("supported_app_config").with("android").put("min_version_code", "2");
        final AppCompatActivity first = (AppCompatActivity) AppDriver.startLoggedIn("tester@example.com", "secret123");
        // Advances the main looper's clock four seconds so that delayed work posted at session
        // start, including the scheduled update check, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getSupportFragmentManager().findFragmentByTag("UpdateApp") != null;
            }
        });
        View dialog = ((DialogFragment) first.getSupportFragmentManager().findFragmentByTag("UpdateApp"))
                .getDialog().getWindow().getDecorView();
        assertTrue(AppDriver.visibleTexts(dialog).contains(first.getString(R.string.label_upgrade_to_continue)));
        // In the forced case "not now" is hidden, leaving only the upgrade.
        assertFalse(dialog.findViewById(R.id.update_app_not_now).isShown());

        dialog.findViewById(R.id.update_app_now).performClick();
        List<String> opened = new ArrayList<>();
        // Drains every queued intent and records each one by its component class or, for an
        // implicit intent, its data URI, because both the store page and the splash screen are
        // expected.
        for (Intent intent; (intent = Screens.nextIntent()) != null; ) {
            opened.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(opened.toString(), opened.contains("market://details?id=com.talbelio.itcher"));
        assertTrue(opened.toString(), opened.contains(SplashActivity.class.getName()));
        // The forced upgrade also ends the session, so the stored method is gone.
        assertFalse(Screens.preferences().contains("login_method"));
    }

    @Test
    public void theSupportEndWarningStaysAWarningWhenThePhoneTurns() {
        // A support end date thirty days ahead makes the check warn instead of force, which the
        // visible "not now" button confirms.
        AppDriver.backEnd().seed().with("supported_app_config").with("android")
                .put("min_version_support_ends_on", System.currentTimeMillis() + Duration.ofDays(30).toMillis());
        final AppCompatActivity first = (AppCompatActivity) AppDriver.startLoggedIn("tester@example.com", "secret123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppDriver.await(() -> first.getSupportFragmentManager().findFragmentByTag("UpdateApp") != null);

        // Recreating the activity imitates a configuration change such as turning the phone; the
        // dialog must come back on the new instance.
        first.recreate();
        // NavigationManager tracks the current activity, so waiting until it differs from the old
        // one yields the recreated screen.
        AppDriver.await(() -> NavigationManager.getInstance().getActivity() != first);
        final AppCompatActivity turned = (AppCompatActivity) NavigationManager.getInstance().getActivity();
        AppDriver.await(() -> turned.getSupportFragmentManager().findFragmentByTag("UpdateApp") != null);
        View dialog = ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("UpdateApp"))
                .getDialog().getWindow().getDecorView();
        assertTrue(dialog.findViewById(R.id.update_app_not_now).isShown());
        assertTrue(AppDriver.visibleTexts(dialog).contains(turned.getString(R.string.label_please_upgrade)));
        // The trailing space makes "1.0" match only as a whole version, not as the start of a
        // longer one.
        assertTrue(((TextView) dialog.findViewById(R.id.version_support_text)).getText().toString().contains("version 1.0 "));
    }
}
