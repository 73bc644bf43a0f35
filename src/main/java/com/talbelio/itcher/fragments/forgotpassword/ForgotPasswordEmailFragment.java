/*
 * Handles the first page of the password recovery wizard: it checks the entered email and asks the
 * server to send a recovery code. Pressing the recover button runs applyConfig, which checks the
 * email locally and then asks the server whether the address is taken. An address that is already
 * in use counts as a pass, and only then does requestPasswordReset send the request. After a
 * successful reset request the email is stored in encrypted preferences and the wizard moves on,
 * so getEmail can still return it once this page's view is gone. The inherited active flag carries
 * the validation result between these steps.
 */
package com.talbelio.itcher.fragments.forgotpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ForgotPasswordActivity;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.InputValidator;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.ResetPasswordResult;
import com.talbelio.itcher.network.responses.UserFieldCheckResult;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.views.widgets.ItcherEditText;

/**
 * A fragment used in the forgot password activity for getting the email address for sending a recovery
 * code and handling the recovery request.
 */
public class ForgotPasswordEmailFragment extends ActivityBoundFragment {
    private ItcherEditText emailField;
    private TextInputLayout emailWrapper;
    private Button recoverButton;
    private View recoverProgress;
    private TextWatcher emailWatcher;

    private void setupListeners() {
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validation callback's success argument is ignored; the request goes out only
                // if applyConfig left the fragment active.
                applyConfig(new WizardActivity.WizardValidationCallback() {
                    @Override
                    public void onValidated(boolean success) {
                        if(isActive()) requestPasswordReset();
                    }
                });

            }
        });
        emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field disables the button; the format is checked later in
                // applyConfig.
                recoverButton.setEnabled(emailField.getText().length() > 0);
            }
        };
        emailField.addTextChangedListener(emailWatcher);
    }

    private void requestPasswordReset() {
        setLoading(true);
        // The email is passed as the second argument, with the first left null.
        UserManager.resetPassword(null, emailField.getText().toString(), new UserManager.ResultCallback<ResetPasswordResult>() {
            @Override
            public void onSuccess(ResetPasswordResult resetPasswordResult) {
                // Drops the response if the fragment is no longer attached or the wrapper was
                // never bound.
                if(!isAdded() || emailWrapper == null) return;
                setLoading(false);
                if(resetPasswordResult.isSuccess()) {
                    // The email is kept under "reset_password_email" in the private
                    // "itcher_preferences" file, which is where getEmail looks for it and where
                    // the new-password page removes it.
                    EncryptedPreferences prefs = new EncryptedPreferences(getActivity(), getActivity().getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
                    EncryptedPreferences.EncryptedEditor editor = prefs.edit();
                    editor.putString("reset_password_email", emailField.getText().toString());
                    // The write is committed before goToNextPage, so the next page can read the
                    // stored email.
                    editor.commit();
                    ((WizardActivity) getActivity()).goToNextPage();
                }
                else {
                    // A reset the server rejects is shown as a field error, and the user stays on
                    // this page.
                    emailWrapper.setErrorEnabled(true);
                    emailWrapper.setError(getString(R.string.error_reset_password));
                    emailField.setError(true);
                }
            }

            @Override
            public void onFailure() {
                if(!isAdded() || emailWrapper == null) return;
                emailWrapper.setErrorEnabled(true);
                emailWrapper.setError(getString(R.string.error_reset_password));
                emailField.setError(true);
                setLoading(false);
            }
        });
    }

    /**
     * Gets the selected e-mail address.
     * @return The e-mail address.
     */
    public String getEmail() {
        // Uses the live field while the view exists and otherwise falls back to the stored value,
        // which is null if no reset succeeded.
        if(emailField != null) return emailField.getText().toString();
        else {
            EncryptedPreferences prefs = new EncryptedPreferences(getActivity(), getActivity().getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
            return prefs.getString("reset_password_email", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password_email, container, false);
        emailField = (ItcherEditText) v.findViewById(R.id.forgot_password_email);
        emailWrapper = (TextInputLayout) v.findViewById(R.id.forgot_password_email_wrapper);
        emailWrapper.setHintEnabled(false);
        recoverButton = (Button) v.findViewById(R.id.forgot_password_recover_button);
        recoverProgress = v.findViewById(R.id.forgot_password_recover_progress);
        setupListeners();
        return v;
    }

    @Override
    public void onDestroyView() {
        if(emailField != null) emailField.removeTextChangedListener(emailWatcher);
        if(recoverButton != null) recoverButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the activity's action button is enabled to match
        // whether the field has text.
        if(isVisibleToUser && emailField != null)
            ((ForgotPasswordActivity) getActivity()).setActionEnabled(emailField.getText().length() > 0);
    }

    /**
     * Sets the visibility of loading indicators.
     * @param loading <b>true</b> to to show loading indicators, <b>false</b> otherwise.
     */
    private void setLoading(boolean loading) {
        if(recoverButton != null) recoverButton.setEnabled(!loading);
        if(recoverProgress != null) recoverProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyConfig(final WizardActivity.WizardValidationCallback callback) {
        // The flag is cleared first, so the fragment counts as inactive until the asynchronous
        // check below succeeds.
        setActive(false);
        String email = emailField.getText().toString();
        emailWrapper.setErrorEnabled(true);
        // An empty or badly formed address fails locally, and the callback is told false without a
        // server call.
        if(TextUtils.isEmpty(email)) {
            emailWrapper.setError(getString(R.string.error_field_required));
            emailField.setError(true);
            callback.onValidated(false);
        }
        else if(!InputValidator.getInstance().isValidEmail(email)) {
            emailWrapper.setError(getString(R.string.error_invalid_email));
            emailField.setError(true);
            callback.onValidated(false);
        }
        else {
            setLoading(true);
            // The availability check is read in reverse: a valid result means no account uses the
            // address, which is an error for recovery. An invalid result whose error contains the
            // existing-email text means the account exists, which passes. Messages are matched by
            // case-insensitive substring against the app's own strings.
            InputValidator.getInstance().checkEmailAvailable(email, new InputValidator.ValidationCallback<UserFieldCheckResult>() {
                @Override
                public void onResult(UserFieldCheckResult result) {
                    String error = result.getError();
                    if(emailWrapper != null) {
                        if(!result.isValid()) {
                            if(error.toLowerCase().contains(getString(R.string.error_invalid_email).toLowerCase())) {
                                setLoading(false);
                                emailField.setError(true);
                                emailWrapper.setError(getString(R.string.error_invalid_email));
                            }
                            else if(error.toLowerCase().contains(getString(R.string.error_existing_email).toLowerCase())) {
                                // Loading stays on in this passing branch, since the recover
                                // button goes straight on to requestPasswordReset, which sets it
                                // again.
                                emailWrapper.setError(null);
                                emailWrapper.setErrorEnabled(false);
                                emailField.setError(false);
                            }
                            else {
                                setLoading(false);
                                emailField.setError(true);
                                emailWrapper.setError(error);
                            }
                        }
                        else {
                            setLoading(false);
                            emailField.setError(true);
                            emailWrapper.setError(getString(R.string.error_not_existing_email));
                        }
                        // For example, an existing-email result clears the field error, so the
                        // fragment is set active and the callback gets true; any other outcome
                        // sets the error and the callback gets false.
                        setActive(!emailField.isError());
                        callback.onValidated(isActive());
                    }
                }

                @Override
                public void onFailure() {
                    // On a failed check only the loading state is cleared; the callback is not
                    // called, so no reset request follows.
                    setLoading(false);
                }
            });
        }
    }
}
