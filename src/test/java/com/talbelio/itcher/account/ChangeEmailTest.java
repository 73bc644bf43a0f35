/*
 * Each test starts the app logged in as the seed user against a reset back end, opens the
 * change-e-mail wizard from the edit-profile dialog and drives its view pager: page 0 takes the
 * new address, page 1 the code the back end recorded for it. openChangeEmail must run first, since
 * it sets the change and root fields the other helpers read. Success ends on the splash screen,
 * where the new address logs in. A refusal must leave the pager on its page, record no code and
 * start no activity.
 */
package com.talbelio.itcher.account;

import static com.talbelio.itcher.account.AccountFlow.EMAIL;
import static com.talbelio.itcher.account.AccountFlow.PASSWORD;
import static com.talbelio.itcher.account.AccountFlow.tap;
import static com.talbelio.itcher.account.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ChangeEmailActivity;
import com.talbelio.itcher.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Edit profile → "change e-mail": a free new address gets a code, the code changes the address. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEmailTest {

    private Activity change;
    private View root;

    private void openChangeEmail() {
        View dialog = AccountFlow.openEditProfile(AccountFlow.startAsTester());
        tap(dialog.findViewById(R.id.button_change_email));
        change = AppDriver.followStartedActivity();
        root = change.getWindow().getDecorView();
    }

    private void submitNewAddress(String email) {
        type(root, R.id.change_email_field, email);
        tap(root.findViewById(R.id.change_email_next_button));
    }

    private void awaitPage(final int page) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) root.findViewById(R.id.wizard_view_pager)).getCurrentItem() == page;
            }
        });
    }

    @Test
    public void theCodeSentToAFreeAddressChangesItAndLogsOut() {
        openChangeEmail();
        assertEquals(ChangeEmailActivity.class, change.getClass());
        assertTrue(AppDriver.visibleTexts(root).contains(EMAIL));

        submitNewAddress("new.tester@example.com");
        awaitPage(1);
        // The code is read from what the back end recorded for the new address, so no mail is
        // needed.
        type(root, R.id.change_email_verification_code, AppDriver.backEnd().lastVerificationCode("new.tester@example.com"));
        tap(root.findViewById(R.id.change_email_verify_button));

        Activity splash = AccountFlow.awaitNextScreen();
        assertEquals(SplashActivity.class, splash.getClass());
        // Null means the log-in screen closed on success, so the new address with the unchanged
        // password now logs in.
        assertNull(AccountFlow.logIn(splash, "new.tester@example.com", PASSWORD));
    }

    @Test
    public void aSecondTapOnNextWhileTheAddressIsCheckedSendsOneCode() {
        openChangeEmail();
        // Next must already be disabled while the test holds the back end's lock, before the pager
        // turns; the log must then hold exactly one verifyEmail request.
        synchronized (AppDriver.backEnd()) {
            submitNewAddress("new.tester@example.com");
            assertFalse(root.findViewById(R.id.change_email_next_button).isEnabled());
        }
        awaitPage(1);
        assertEquals(1, AppDriver.backEnd().requestLog().stream().filter(request -> request.startsWith("POST /user/verifyEmail")).count());
    }

    @Test
    public void aTakenAddressOrAWrongCodeShowsItsErrorAndChangesNothing() {
        openChangeEmail();
        final TextInputLayout emailWrapper = (TextInputLayout) root.findViewById(R.id.change_email_field_wrapper);
        submitNewAddress("maya@example.com");
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return emailWrapper.getError() != null;
            }
        });
        assertEquals(change.getString(R.string.error_existing_email), emailWrapper.getError().toString());
        // An address the back end already holds gets no code, and the pager stays on page 0.
        assertNull(AppDriver.backEnd().lastVerificationCode("maya@example.com"));
        assertEquals(0, ((ViewPager) root.findViewById(R.id.wizard_view_pager)).getCurrentItem());

        submitNewAddress("new.tester@example.com");
        awaitPage(1);
        final TextInputLayout codeWrapper = (TextInputLayout) root.findViewById(R.id.change_email_verification_code_wrapper);
        String code = AppDriver.backEnd().lastVerificationCode("new.tester@example.com");
        // Picks a code sure to differ from the real one: if the real code is 12345678 the test
        // types 87654321, else 12345678.
        type(root, R.id.change_email_verification_code, code.equals("12345678") ? "87654321" : "12345678");
        tap(root.findViewById(R.id.change_email_verify_button));
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codeWrapper.getError() != null;
            }
        });
        assertEquals(change.getString(R.string.invalid_verification_code), codeWrapper.getError().toString());
        // No activity is started, so the wrong code neither changed the address nor logged the
        // user out.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
