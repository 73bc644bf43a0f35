/*
 * Two-page wizard that changes the user's password: the first page collects the current password
 * and the second the new one, and finishing the wizard submits both through UserManager. On
 * success the new password is written to encrypted preferences and the screen closes. On failure
 * the form is re-enabled and an error toast shown. setLoading ties the action button and progress
 * view to the pending request.
 */
package com.talbelio.itcher.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.changepassword.CurrentPasswordFragment;
import com.talbelio.itcher.fragments.changepassword.NewPasswordFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.UpdatePasswordResult;
import com.talbelio.itcher.utils.EncryptedPreferences;

public class ChangePasswordActivity extends WizardActivity {

    /**
     * Taken from the intent; it is sent with the update request and logged on failure.
     */
    private String username;
    private View progressView;

    @Override
    public Fragment[] getPages() {
        if (fragments == null) {
            fragments = new Fragment[]{
                    new CurrentPasswordFragment(),
                    new NewPasswordFragment()
            };
        }

        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getIntent().getStringExtra("username");
        progressView = findViewById(R.id.change_password_progress);
    }

    @Override
    public void onDestroy() {
        username = null;
        progressView = null;
        super.onDestroy();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_change_password);
    }

    @Override
    public void onWizardComplete() {
        submitPasswordChange();
    }

    /**
     * Disables the action button while loading and shows the progress view; each view is
     * null-checked since either may be missing.
     */
    private void setLoading(boolean status) {
        if (actionButton != null) {
            actionButton.setEnabled(!status);
        }
        if (progressView != null) {
            progressView.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    private void submitPasswordChange() {

        //Change progress visibility
        setLoading(true);

        //Close keyboard if opened
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Both passwords default to empty, so a missing page still sends a value; the loop matches
        // pages by type, not by position.
        String oldPassword = "";
        String newPassword = "";
        for (Fragment item : fragments) {

            if (item instanceof CurrentPasswordFragment) {
                oldPassword = ((CurrentPasswordFragment) item).getPassword();
            } else if (item instanceof NewPasswordFragment) {
                newPassword = ((NewPasswordFragment) item).getPassword();
            }
        }
        // A final copy so the anonymous callback can store the new password after success.
        final String password = newPassword;
        //Get the new password and try to update it
        UserManager.getInstance().updatePassword(username, oldPassword, newPassword, newPassword, new UserManager.ResultCallback<UpdatePasswordResult>() {
            @Override
            public void onSuccess(UpdatePasswordResult result) {
                // A callback success with isSuccess false is handled like onFailure: loading is
                // cleared and the same error toast appears. Only the true path saves the password
                // and finishes.
                if (result.isSuccess()) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    NavigationManager.getInstance().showShortToastById(R.string.info_change_password_success);
                    setLoading(false);

                    // The new password goes into itcher_preferences under the key password, and
                    // commit is called before finish closes the activity.
                    EncryptedPreferences.EncryptedEditor prefEditor = new EncryptedPreferences(getApplicationContext(),
                            getSharedPreferences("itcher_preferences", 0)).edit();

                    prefEditor.putString("password", password);
                    prefEditor.commit();

                    finish();
                } else {
                    setLoading(false);
                    NavigationManager.getInstance().showShortToastById(R.string.error_update_password);
                }
            }

            @Override
            public void onFailure() {
                setLoading(false);
                Log.d(ChangePasswordActivity.class.getSimpleName(), "Error while updating password for username=" + username);
                NavigationManager.getInstance().showShortToastById(R.string.error_update_password);
            }
        });
    }

    /**
     * Opens the forgot-password screen with RESET_PASSWORD_LOGOUT set to true; this activity stays
     * on the back stack.
     */
    public void forgotPassword(View view) {
        Intent passwordIntent = new Intent(this, ForgotPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("RESET_PASSWORD_LOGOUT", true);
        passwordIntent.putExtras(bundle);
        startActivity(passwordIntent);
    }
}
