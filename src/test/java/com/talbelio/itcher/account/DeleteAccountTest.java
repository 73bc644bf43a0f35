/*
 * The tests drive the delete-account wizard as the seed user. confirmDeletion taps confirm and
 * waits for page 1, where the e-mailed code goes; enterCode then waits for the feedback dialog
 * that appears once a deletion is accepted. From that dialog the user either sends feedback or
 * logs out. Both paths end on the splash screen, where logging in with the old credentials must
 * fail. confirmDeletion must run first, since it sets the wizard and root fields.
 */
package com.talbelio.itcher.account;

import static com.talbelio.itcher.account.AccountFlow.EMAIL;
import static com.talbelio.itcher.account.AccountFlow.PASSWORD;
import static com.talbelio.itcher.account.AccountFlow.tap;
import static com.talbelio.itcher.account.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.DeleteAccountActivity;
import com.talbelio.itcher.activities.SendUserFeedbackActivity;
import com.talbelio.itcher.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Edit profile → "delete account": confirm, the e-mailed code, then feedback or log-out; the account is gone. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    private Activity wizard;
    private View root;

    private void confirmDeletion() {
        View dialog = AccountFlow.openEditProfile(AccountFlow.startAsTester());
        tap(dialog.findViewById(R.id.button_delete_account));
        wizard = AppDriver.followStartedActivity();
        root = wizard.getWindow().getDecorView();
        assertEquals(DeleteAccountActivity.class, wizard.getClass());
        tap(root.findViewById(R.id.delete_account_confirm));
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) root.findViewById(R.id.wizard_view_pager)).getCurrentItem() == 1;
            }
        });
    }

    private View enterCode(String code) {
        type(root, R.id.delete_account_verification_code, code);
        tap(root.findViewById(R.id.action_delete_account));
        // The wizard is a support FragmentActivity, so the dialog is looked up in the support
        // fragment manager, not in the platform one that the edit-profile dialog uses.
        final FragmentActivity activity = (FragmentActivity) wizard;
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment feedback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteAccountFeedbackFragment");
                // The dialog counts as shown only once its view exists, since the caller reads its
                // buttons from that view.
                return feedback != null && feedback.getView() != null;
            }
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteAccountFeedbackFragment")).getView();
    }

    @Test
    public void theCodeDeletesTheAccountAndTheFeedbackIsSentBeforeLoggingOut() {
        confirmDeletion();
        View feedbackDialog = enterCode(AppDriver.backEnd().lastVerificationCode(EMAIL));

        tap(feedbackDialog.findViewById(R.id.delete_account_feedback_button));
        Activity feedback = AppDriver.followStartedActivity();
        assertEquals(SendUserFeedbackActivity.class, feedback.getClass());
        View feedbackRoot = feedback.getWindow().getDecorView();
        type(feedbackRoot, R.id.send_feedback_field, "I found everything I wanted, thank you all.");
        tap(feedbackRoot.findViewById(R.id.send_feedback_button));

        Activity splash = AccountFlow.awaitNextScreen();
        // The last logged request must be the feedback report carrying the typed text, sent before
        // the splash screen opens.
        String report = AppDriver.backEnd().requestLog().get(AppDriver.backEnd().requestLog().size() - 1);
        assertTrue(report, report.startsWith("POST /contact/create/report/") && report.contains("thank you all."));
        assertEquals(SplashActivity.class, splash.getClass());
        // The deleted account no longer logs in: the log-in screen stays open with the failure
        // message.
        assertEquals(splash.getString(R.string.login_error_failed), AccountFlow.logIn(splash, EMAIL, PASSWORD));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneWithLogOutEndsTheSession() {
        confirmDeletion();
        String code = AppDriver.backEnd().lastVerificationCode(EMAIL);
        // A code sure to differ from the recorded one: 87654321 if that is 12345678, else
        // 12345678.
        type(root, R.id.delete_account_verification_code, code.equals("12345678") ? "87654321" : "12345678");
        tap(root.findViewById(R.id.action_delete_account));
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The delete button is enabled again once the refusal has come back, which is when
                // the test can check that no dialog appeared.
                return root.findViewById(R.id.action_delete_account).isEnabled();
            }
        });
        assertNull(((FragmentActivity) wizard).getSupportFragmentManager().findFragmentByTag("DeleteAccountFeedbackFragment"));

        View feedbackDialog = enterCode(code);
        tap(feedbackDialog.findViewById(R.id.delete_account_logout_button));
        // Log out starts the splash screen at once, so it is followed without a wait.
        Activity splash = AppDriver.followStartedActivity();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(splash.getString(R.string.login_error_failed), AccountFlow.logIn(splash, EMAIL, PASSWORD));
    }
}
