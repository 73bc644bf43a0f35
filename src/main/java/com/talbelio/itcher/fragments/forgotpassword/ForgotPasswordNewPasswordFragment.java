/*
 * Handles the last wizard page, where the user sets a new password for the account being
 * recovered. The save button runs applyConfig, which checks the password synchronously. On
 * success, submitNewPassword sends the email and code held by ForgotPasswordActivity along with
 * the password. A successful reset removes the stored recovery email and then either logs out or
 * opens the login screen, depending on the activity's logout flag.
 */
package com.talbelio.itcher.fragments.forgotpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ForgotPasswordActivity;
import com.talbelio.itcher.activities.LoginActivity;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.InputValidator;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.CompleteResetPasswordResult;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.views.widgets.PasswordEditText;

/**
 * A fragment used in the forgot password activity to get the new password for resetting the password
 * and for the subsequent handling of the reset request.
 */
public class ForgotPasswordNewPasswordFragment extends ActivityBoundFragment {

    private PasswordEditText passwordField;
    private TextInputLayout passwordWrapper;
    private TextWatcher passwordWatcher;
    private Button saveButton;
    private View saveProgress;
    /**
     * Read from resources in onCreateView; used only to enable the save button while the user
     * types.
     */
    private int minPasswordLength;

    private void setupListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyConfig(new WizardActivity.WizardValidationCallback() {
                    @Override
                    public void onValidated(boolean success) {
                        // Unlike the email page, this uses the success flag that applyConfig
                        // passes.
                        if(success) submitNewPassword();
                    }
                });
            }
        });
        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is measured after trimming. For example, if password_min_chars were
                // 6, "  abcd  " trims to 4 characters and keeps the button disabled, even though
                // it is 8 long as sent.
                String pw = passwordField.getText().toString().trim();
                saveButton.setEnabled(pw.length() >= minPasswordLength);
            }
        };
        passwordField.addTextChangedListener(passwordWatcher);
    }

    private void submitNewPassword() {
        setLoading(true);
        ForgotPasswordActivity activity = (ForgotPasswordActivity) getActivity();
        // The email and code come from the activity, which gets them from the earlier pages rather
        // than this page's views.
        String email = activity.getEmail();
        // Sent as typed, as applyConfig checks it and as log-in sends it.
        final String pw = passwordField.getText().toString();
        // The code is trimmed because the verification page accepts it only after trimming.
        String code = activity.getCode().trim();
        UserManager.completeResetPassword(email, pw, code, new UserManager.ResultCallback<CompleteResetPasswordResult>() {
            @Override
            public void onSuccess(CompleteResetPasswordResult completeResetPasswordResult) {
                // Drops the response if the view has not been created or is already destroyed.
                if(passwordField == null) return;
                setLoading(false);
                if(completeResetPasswordResult.isSuccess()) {
                    Toast.makeText(getContext(), getString(R.string.info_reset_password_success), Toast.LENGTH_LONG).show();
                    EncryptedPreferences prefs = new EncryptedPreferences(getActivity(), getActivity().getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
                    EncryptedPreferences.EncryptedEditor editor = prefs.edit();
                    // The stored recovery email is removed only after a successful reset, so a
                    // failed attempt can still be retried with it.
                    editor.remove("reset_password_email");
                    editor.commit();
                    // The activity decides the exit route: a full logout, or a new login screen
                    // with this activity finished so Back does not return to the wizard.
                    if(((ForgotPasswordActivity) getActivity()).isResetPasswordLogout())
                        NavigationManager.getInstance().logout();
                    else {
                        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(loginIntent);
                        getActivity().finish();
                    }
                }
                else {
                    // A rejected reset leaves the user on this page with a field error, and the
                    // stored email is kept.
                    passwordWrapper.setErrorEnabled(true);
                    passwordWrapper.setError(getString(R.string.error_reset_password));
                    passwordField.setError(true);
                }
            }

            @Override
            public void onFailure() {
                if(passwordField == null) return;
                passwordWrapper.setErrorEnabled(true);
                passwordWrapper.setError(getString(R.string.error_reset_password));
                passwordField.setError(true);
                setLoading(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password_make_new_password, container, false);
        passwordField = (PasswordEditText) v.findViewById(R.id.forgot_password_new);
        passwordWrapper = (TextInputLayout) v.findViewById(R.id.forgot_password_new_wrapper);
        passwordWrapper.setHintEnabled(false);
        saveButton = (Button) v.findViewById(R.id.forgot_password_save_password_button);
        saveProgress = v.findViewById(R.id.forgot_password_save_progress);
        minPasswordLength = getResources().getInteger(R.integer.password_min_chars);
        setupListeners();
        return v;
    }

    @Override
    public void onDestroyView() {
        if(passwordField != null) {
            passwordField.removeTextChangedListener(passwordWatcher);
            // Nulling the field is what makes the response callbacks return early once the view is
            // gone.
            passwordField = null;
        }
        if(saveButton != null) {
            saveButton.setOnClickListener(null);
            // Cleared after the listener is removed, so setLoading's null checks skip the button
            // after the view is gone.
            saveButton = null;
        }
        super.onDestroyView();
    }

    /**
     * Sets the visibility of loading indicators.
     * @param loading <b>true</b> to to show loading indicators, <b>false</b> otherwise.
     */
    private void setLoading(boolean loading) {
        if(saveButton != null) saveButton.setEnabled(!loading);
        if(saveProgress != null) saveProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyConfig(WizardActivity.WizardValidationCallback callback) {

        // The flag stays false unless the checks below leave the field without an error.
        setActive(false);

        String password = passwordField.getText().toString();
        passwordWrapper.setErrorEnabled(true);
        // The raw, untrimmed text is checked here, the same text that submitNewPassword sends.
        if(TextUtils.isEmpty(password)) {
            passwordWrapper.setError(getString(R.string.error_field_required));
            passwordField.setError(true);
        }
        else if(!InputValidator.getInstance().isValidPassword(password)) {
            passwordWrapper.setError(getString(R.string.error_invalid_password));
            passwordField.setError(true);
        }
        else {
            passwordWrapper.setError(null);
            passwordWrapper.setErrorEnabled(false);
            passwordField.setError(false);
        }

        // Validation is synchronous here, so the callback always runs before applyConfig returns.
        setActive(!passwordField.isError());
        callback.onValidated(isActive());
    }
}
