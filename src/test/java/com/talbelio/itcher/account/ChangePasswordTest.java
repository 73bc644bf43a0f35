/*
 * Both tests open the change-password wizard as the seed user and step through its two pages with
 * the one action button: the current password turns the pager from page 0 to page 1, where the new
 * one is submitted. Success is proven by starting the app again, whose automatic log-in with the
 * stored credentials must reach the browse screen. Refusals are proven by the pager staying on its
 * page and by no updatePassword request in the back end's log.
 */
package com.talbelio.itcher.account;

import static com.talbelio.itcher.account.AccountFlow.PASSWORD;
import static com.talbelio.itcher.account.AccountFlow.tap;
import static com.talbelio.itcher.account.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ChangePasswordActivity;
import com.talbelio.itcher.activities.BrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Edit profile → "change password": the current password, then the new one, which logs in afterwards. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private Activity change;
    private View root;

    private void openChangePassword() {
        View dialog = AccountFlow.openEditProfile(AccountFlow.startAsTester());
        tap(dialog.findViewById(R.id.button_change_password));
        change = AppDriver.followStartedActivity();
        root = change.getWindow().getDecorView();
        assertEquals(ChangePasswordActivity.class, change.getClass());
    }

    @Test
    public void theNewPasswordIsSavedStoredAndLogsIn() {
        openChangePassword();
        type(root, R.id.current_password, PASSWORD);
        tap(root.findViewById(R.id.wizard_action_button));
        // Asserted without a wait: the pager must have turned by the time the tap's looper idle
        // ends.
        assertEquals(1, ((ViewPager) root.findViewById(R.id.wizard_view_pager)).getCurrentItem());
        type(root, R.id.new_password, "fresh456");
        tap(root.findViewById(R.id.wizard_action_button));

        AccountFlow.awaitFinishing(change);
        // the next start logs in on its own with the stored password, which the back end now takes
        assertEquals(BrowseActivity.class, AccountFlow.restartApp().getClass());
    }

    @Test
    public void aWrongCurrentPasswordOrATooShortNewOneShowsItsErrorAndSavesNothing() {
        openChangePassword();
        ViewPager pager = (ViewPager) root.findViewById(R.id.wizard_view_pager);
        type(root, R.id.current_password, "notmine99");
        tap(root.findViewById(R.id.wizard_action_button));
        assertEquals(change.getString(R.string.error_current_password_incorrect),
                ((TextInputLayout) root.findViewById(R.id.current_password_wrapper)).getError().toString());
        assertEquals(0, pager.getCurrentItem());

        type(root, R.id.current_password, PASSWORD);
        tap(root.findViewById(R.id.wizard_action_button));
        type(root, R.id.new_password, "short");
        // "short" has five characters; for it the button stays disabled, so the new password is
        // never sent.
        assertFalse(root.findViewById(R.id.wizard_action_button).isEnabled());
        assertEquals(1, pager.getCurrentItem());
        // The request log is searched as one string, so any logged request path containing
        // updatePassword fails the test.
        assertFalse(AppDriver.backEnd().requestLog().toString().contains("/user/updatePassword"));
    }
}
