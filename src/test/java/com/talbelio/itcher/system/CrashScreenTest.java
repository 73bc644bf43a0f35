package com.talbelio.itcher.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.InitActivity;
import com.talbelio.itcher.activities.ItcherCrashActivity;
import com.talbelio.itcher.activities.SplashActivity;
import com.talbelio.itcher.utils.EncryptedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/**
 * An uncaught exception goes through the crash library the app installs to ItcherCrashActivity.
 * The library ends the process with System.exit; ProcessEnd stops it just before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessEnd.class)
public class CrashScreenTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Robolectric makes a new application for each test in one JVM, but the JVM's default handler
     * stays that of the first, so the library skips the install of later ones: install it again
     * for this test's application, as ItcherApplication does.
     */
    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
        Thread.setDefaultUncaughtExceptionHandler(null);
        CustomActivityOnCrash.install(application);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        CustomActivityOnCrash.setShowErrorDetails(false);
    }

    /** Crashes the app on the screen shown, and opens the screen the crash library started. */
    private Activity crash(Activity screen) {
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Broken screen"));
            fail("the process was not ended");
        } catch (ProcessEnd.Killed expected) {
            // the library ends the process after starting its error screen
        }
        assertTrue(screen.isFinishing());
        return AppDriver.followStartedActivity();
    }

    @Test
    public void crashOpensTheCrashScreenWhichReportsAndRestarts() {
        Activity crashScreen = crash(AppDriver.startLoggedIn("tester@example.com", "secret123"));

        assertEquals(ItcherCrashActivity.class, crashScreen.getClass());
        assertEquals(1, new EncryptedPreferences(application, application.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE)).getInt("CrashesSoFar", 0));
        AppDriver.await(() -> AppDriver.backEnd().requestLog().toString().contains("POST /contact/create/report/ {user_id=104"));
        assertEquals(View.GONE, crashScreen.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).getVisibility());
        try {
            crashScreen.findViewById(R.id.restart_button).performClick();
            fail("the process was not ended");
        } catch (ProcessEnd.Killed expected) {
            // restarting ends this process after starting the new one
        }
        assertEquals(SplashActivity.class, AppDriver.followStartedActivity().getClass());
    }

    @Test
    public void errorDetailsAreShownAndCopied() {
        CustomActivityOnCrash.setShowErrorDetails(true);
        AppDriver.launch(InitActivity.class);
        Activity crashScreen = crash(AppDriver.followStartedActivity());

        crashScreen.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) details.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.contains("java.lang.IllegalStateException: Broken screen"));
        details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("java.lang.IllegalStateException: Broken screen"));
    }
}
