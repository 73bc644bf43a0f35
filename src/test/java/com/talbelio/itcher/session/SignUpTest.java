/*
 * Drives the five-page e-mail sign-up wizard from the splash screen: e-mail with confirmation,
 * password, gender, age, then screen name with a look at the legal text. Each step fills fields,
 * taps the wizard's shared action button and waits on a condition. That condition is either the
 * pager reaching a page or an error appearing or clearing on a field wrapper, because the back-end
 * checks answer asynchronously. The full run then checks the stored credentials, the form fields
 * the back end received and the user details the app holds.
 */
package com.talbelio.itcher.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.BrowseActivity;
import com.talbelio.itcher.activities.InitActivity;
import com.talbelio.itcher.activities.LegalsActivity;
import com.talbelio.itcher.activities.SplashActivity;
import com.talbelio.itcher.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Sign-up with e-mail: the five-step wizard from the splash screen to the session start. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private Activity wizard;

    @Before
    public void openTheWizard() {
        AppDriver.backEnd().reset();
        AppDriver.launch(InitActivity.class);
        ((SplashActivity) AppDriver.followStartedActivity()).signUp(null);
        wizard = AppDriver.followStartedActivity();
    }

    /**
     * The pager's index is zero-based, so page 4 is the fifth step.
     */
    private int page() {
        return ((ViewPager) wizard.findViewById(R.id.wizard_view_pager)).getCurrentItem();
    }

    /** Taps the wizard's action button and waits until the page answers as given. */
    private void next(final Callable<Boolean> answered) {
        Screens.tap(wizard, R.id.wizard_action_button);
        // Waiting on the caller's condition rather than a fixed page lets the same step check
        // either an advance or an error.
        AppDriver.await(answered);
    }

    private Callable<Boolean> pageIs(final int page) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page() == page;
            }
        };
    }

    private Callable<Boolean> errorOn(final TextInputLayout wrapper) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wrapper.getError() != null;
            }
        };
    }

    /**
     * Used where the e-mail is free but another check fails: the e-mail error clearing shows the
     * e-mail check has answered.
     */
    private Callable<Boolean> noErrorOn(final TextInputLayout wrapper) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wrapper.getError() == null;
            }
        };
    }

    private void enterEmails(String email, String confirmation, Callable<Boolean> answered) {
        Screens.type(wizard, R.id.registration_email, email);
        Screens.type(wizard, R.id.registration_confirm_email, confirmation);
        next(answered);
    }

    @Test
    public void fiveStepsRegisterTheUserAndStartTheSession() {
        enterEmails("new.user@example.com", "new.user@example.com", pageIs(1));
        Screens.type(wizard, R.id.registration_password, "pass1234");
        next(pageIs(2));
        Screens.tap(wizard, R.id.gender_female);
        next(pageIs(3));
        Screens.type(wizard, R.id.registration_age, "31");
        next(pageIs(4));
        Screens.type(wizard, R.id.registration_screen_name, "Newbie");
        // Opens the legal text. Following its intent creates that screen, while the wizard stays
        // the activity the test keeps tapping.
        Screens.tap(wizard, R.id.legalsTextView);
        assertEquals(LegalsActivity.class, AppDriver.followStartedActivity().getClass());
        // The last page is finished with a plain tap, not next(), because the outcome is a new
        // screen rather than a page change.
        Screens.tap(wizard, R.id.wizard_action_button);

        Activity first = Screens.next();
        assertEquals(BrowseActivity.class, first.getClass());
        assertTrue(wizard.isFinishing());
        assertEquals(3, Screens.preferences().getInt("login_method", -1));
        assertEquals("new.user@example.com", Screens.preferences().getString("username", null));
        assertEquals("pass1234", Screens.preferences().getString("password", null));
        // Keeps the last register request from the log. If none was sent it stays empty, and the
        // assertion below fails with an empty message.
        String registration = "";
        for (String request : AppDriver.backEnd().requestLog()) {
            if (request.startsWith("POST /user/register")) {
                registration = request;
            }
        }
        // The logged form lists its fields in this order, so one substring pins the age, the
        // gender letter and the name together.
        assertTrue(registration, registration.contains("RegisterForm[age]=31, RegisterForm[gender]=F, RegisterForm[name]=Newbie"));
        assertEquals("Newbie", UserManager.getInstance().getOwnUserDetails().getName());
    }

    @Test
    public void aTakenEmailOrADifferingConfirmationShowsItsErrorAndTheStepStays() {
        TextInputLayout emailWrapper = (TextInputLayout) wizard.findViewById(R.id.registration_email_wrapper);
        TextInputLayout confirmWrapper = (TextInputLayout) wizard.findViewById(R.id.registration_confirm_email_wrapper);

        // A taken address fails on the e-mail field itself, and the pager stays on page 0.
        enterEmails("tester@example.com", "tester@example.com", errorOn(emailWrapper));
        assertEquals(wizard.getString(R.string.error_existing_email), emailWrapper.getError().toString());
        assertEquals(0, page());

        // A free address with a differing confirmation clears the e-mail error and puts the
        // mismatch on the confirmation field.
        enterEmails("free@example.com", "other@example.com", noErrorOn(emailWrapper));
        assertEquals(wizard.getString(R.string.error_emails_dont_match), confirmWrapper.getError().toString());
        // The e-mail wrapper's error is switched off, not only emptied.
        assertFalse(emailWrapper.isErrorEnabled());
        assertEquals(0, page());
    }
}
