/*
 * Walks the three-page password recovery wizard, reached through the splash and log-in screens.
 * Setup resets the back end, follows each started activity in order and keeps the wizard activity
 * in a field. pageIs polls the wizard's view pager, so tests can wait for the asynchronous
 * back-end answers that move it between pages. One test completes recovery and logs in with the
 * new password. The other keeps an unknown e-mail on the first page with its error until a known
 * address is entered.
 */
package com.talbelio.itcher.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;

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

/** Forgot password, from the splash screen's log-in screen: e-mail, verification code, new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private Activity wizard;

    @Before
    public void openTheWizard() {
        AppDriver.backEnd().reset();
        AppDriver.launch(InitActivity.class);
        ((SplashActivity) AppDriver.followStartedActivity()).logIn(null);
        ((LoginActivity) AppDriver.followStartedActivity()).forgotPassword(null);
        // Each step follows the intent the previous screen queued, so the calls must follow the
        // app's own chain: splash, log-in, then forgot-password.
        wizard = AppDriver.followStartedActivity();
    }

    /**
     * Returns a condition rather than a result, so AppDriver.await can poll it until the pager
     * arrives; page 0 is the e-mail step.
     */
    private Callable<Boolean> pageIs(final int page) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) wizard.findViewById(R.id.wizard_view_pager)).getCurrentItem() == page;
            }
        };
    }

    @Test
    public void theThreeStepsSetANewPasswordThatLogsIn() {
        // Each page has its own button; the wizard has none below them.
        assertNull(wizard.findViewById(R.id.wizard_action_button));
        Screens.type(wizard, R.id.forgot_password_email, "tester@example.com");
        Screens.tap(wizard, R.id.forgot_password_recover_button);
        AppDriver.await(pageIs(1));
        // The code is read back from the back end for that address, as the user would get it by
        // e-mail; without this the verify step can't pass.
        Screens.type(wizard, R.id.forgot_password_verification_code,
                AppDriver.backEnd().lastVerificationCode("tester@example.com"));
        Screens.tap(wizard, R.id.forgot_password_verify_button);
        AppDriver.await(pageIs(2));
        // The trailing space is part of the password, as log-in sends it.
        Screens.type(wizard, R.id.forgot_password_new, "brand-new-1 ");
        Screens.tap(wizard, R.id.forgot_password_save_password_button);

        // Saving the password ends the wizard and returns to the log-in screen rather than logging
        // in directly.
        Activity login = Screens.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(wizard.isFinishing());
        Screens.type(login, R.id.login_email, "tester@example.com");
        Screens.type(login, R.id.login_password, "brand-new-1 ");
        Screens.tap(login, R.id.login_button);
        // Logging in with exactly the new password shows the back end stored it unchanged,
        // trailing space included.
        assertEquals(BrowseActivity.class, Screens.next().getClass());
    }

    @Test
    public void anUnknownEmailShowsItsErrorAndTheStepStaysUntilAnAccountsEmail() throws Exception {
        final TextInputLayout wrapper = (TextInputLayout) wizard.findViewById(R.id.forgot_password_email_wrapper);
        Screens.type(wizard, R.id.forgot_password_email, "nobody@example.com");
        Screens.tap(wizard, R.id.forgot_password_recover_button);
        // The e-mail check answers asynchronously, so the test waits for the wrapper's error to
        // appear before reading it.
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wrapper.getError() != null;
            }
        });
        assertEquals(wizard.getString(R.string.error_not_existing_email), wrapper.getError().toString());
        assertTrue(pageIs(0).call());
        // A null code confirms the back end issued nothing for the unknown address.
        assertNull(AppDriver.backEnd().lastVerificationCode("nobody@example.com"));

        Screens.type(wizard, R.id.forgot_password_email, "tester@example.com");
        Screens.tap(wizard, R.id.forgot_password_recover_button);
        AppDriver.await(pageIs(1));
        // Moving on clears the error the earlier attempt left on the wrapper.
        assertNull(wrapper.getError());
    }
}
