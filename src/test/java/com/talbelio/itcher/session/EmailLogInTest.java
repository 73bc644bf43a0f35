/*
 * Drives e-mail log-in through real screens under Robolectric. Each test resets the back end,
 * launches the app from its init screen and follows each started activity. It types and taps
 * through the Screens helpers, then checks the next screen and the encrypted preferences. The
 * first test goes from splash to log-in to browse. The second stays put after a refused password.
 * The third starts with stored credentials the back end refuses, so the splash screen's automatic
 * log-in has to fail and clear them.
 */
package com.talbelio.itcher.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.InitActivity;
import com.talbelio.itcher.activities.LoginActivity;
import com.talbelio.itcher.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Log-in with e-mail from the splash screen, and the auto log-in at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class EmailLogInTest {

    @Before
    public void setUp() {
        // Clears the shared back end so that accounts, passwords and request logs from one test
        // can't leak into another.
        AppDriver.backEnd().reset();
    }

    private Activity splash() {
        // The init screen starts the splash screen rather than being it, so the helper follows
        // that started intent and returns the splash activity.
        AppDriver.launch(InitActivity.class);
        return AppDriver.followStartedActivity();
    }

    @Test
    public void logInStartsTheSessionAndKeepsTheCredentials() {
        Activity splash = splash();
        ((SplashActivity) splash).logIn(null);
        // Tapping log-in on the splash screen only queues an intent; following it creates the
        // log-in activity that owns the fields typed into below.
        Activity login = AppDriver.followStartedActivity();
        Screens.type(login, R.id.login_email, "tester@example.com");
        Screens.type(login, R.id.login_password, "secret123");
        Screens.tap(login, R.id.login_button);

        // next() waits for the log-in answer, which arrives asynchronously, so asserting straight
        // after the tap would find no started screen yet.
        Activity first = Screens.next();
        assertEquals(BrowseActivity.class, first.getClass());
        assertTrue(login.isFinishing());
        // 3 is the stored login method for an e-mail account; the auto log-in tests seed the same
        // value to take that path.
        assertEquals(3, Screens.preferences().getInt("login_method", -1));
        assertEquals("tester@example.com", Screens.preferences().getString("username", null));
        assertEquals("104", Screens.preferences().getString("preferences_own_user_id", null));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() {
        final LoginActivity login = AppDriver.launch(LoginActivity.class);
        Screens.type(login, R.id.login_email, "tester@example.com");
        Screens.type(login, R.id.login_password, "wrong-one");
        Screens.tap(login, R.id.login_button);

        final EditText password = (EditText) login.findViewById(R.id.login_password);
        // The refusal arrives after the tap returns, so the test polls until the field carries its
        // error instead of reading it at once.
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.getError() != null;
            }
        });
        assertEquals(login.getString(R.string.login_error_failed), password.getError().toString());
        assertFalse(login.isFinishing());
        // No queued intent means the app started no other screen after the refusal.
        assertNull(Screens.nextIntent());
    }

    @Test
    public void storedCredentialsTheBackEndRefusesShowTheErrorAndBringTheButtonsBack() {
        // Seeds what an earlier e-mail log-in would have stored, but with a password the back end
        // refuses, so launch runs the automatic log-in into its failure path.
        Screens.preferences().edit().putInt("login_method", 3).putString("username", "tester@example.com")
                .putString("password", "changed-elsewhere").commit();
        Activity splash = splash();
        Screens.awaitToast(splash.getString(R.string.error_email_auto_login));
        assertTrue(Screens.shown(splash, R.id.email_login_button));
        // Both the method and the password must be gone, or the next launch would retry the same
        // refused log-in.
        assertFalse(Screens.preferences().contains("login_method"));
        assertFalse(Screens.preferences().contains("password"));
        assertNull(Screens.nextIntent());
    }
}
