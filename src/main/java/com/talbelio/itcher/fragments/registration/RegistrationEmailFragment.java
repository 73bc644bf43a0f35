/*
 * Collects the user's email, entered twice, in one wizard step. One shared text watcher on both
 * fields enables the action button only while both are non-empty, and it clears the active flag on
 * any edit. applyConfig checks the confirmation field locally, then checks the main email locally.
 * If the main email passes, it asks InputValidator whether the address is available. The callback
 * is answered either at once with false or later from that asynchronous result. The step becomes
 * active only when neither field is flagged in error.
 */
package com.talbelio.itcher.fragments.registration;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.activities.WizardActivity.WizardValidationCallback;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.InputValidator;
import com.talbelio.itcher.network.responses.UserFieldCheckResult;
import com.talbelio.itcher.views.widgets.ItcherEditText;

public class RegistrationEmailFragment extends ActivityBoundFragment {

    private TextInputLayout emailWrapper, confirmEmailWrapper;
    private ItcherEditText emailField, confirmEmailField;

    /**
     * Shared by both fields, so an edit in either one re-evaluates the same condition.
     */
    private TextWatcher emailWatcher;

    private void addTextWatchers() {
        emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((WizardActivity) getActivity()).setActionEnabled(emailField.getText().length() > 0 && confirmEmailField.getText().length() > 0);
                setActive(false);
            }
        };

        emailField.addTextChangedListener(emailWatcher);
        confirmEmailField.addTextChangedListener(emailWatcher);
    }

    public String getConfirmEmail() {
        return confirmEmailField.getText().toString();
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_email, container, false);

        emailField = (ItcherEditText) view.findViewById(R.id.registration_email);
        emailWrapper = (TextInputLayout) view.findViewById(R.id.registration_email_wrapper);
        emailWrapper.setHintEnabled(false);

        confirmEmailField = (ItcherEditText) view.findViewById(R.id.registration_confirm_email);
        confirmEmailWrapper = (TextInputLayout) view.findViewById(R.id.registration_confirm_email_wrapper);
        confirmEmailWrapper.setHintEnabled(false);

        addTextWatchers();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (emailField != null) {
            emailField.removeTextChangedListener(emailWatcher);
        }

        // Nulled outside the guard, so the asynchronous availability result, which checks
        // emailField, ignores responses that arrive after the view is gone.
        emailField = null;

        if (confirmEmailField != null) {
            confirmEmailField.removeTextChangedListener(emailWatcher);
        }

        confirmEmailField = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only emailField is tested, since both fields are assigned together in onCreateView.
        if (isVisibleToUser && emailField != null) {
            ((WizardActivity) getActivity()).setActionEnabled(emailField.getText().length() > 0 && confirmEmailField.getText().length() > 0);
            showMessage(getString(R.string.action_next));
        }
    }

    @Override
    public void applyConfig(final WizardValidationCallback callback) {
        // Cleared first, so the step stays inactive while the server check is pending or if any
        // check fails.
        setActive(false);

        final String email = emailField.getText().toString();
        String confirmEmailStr = confirmEmailField.getText().toString();

        // The confirmation field only sets its own error state and never answers the callback. Its
        // outcome is read later through confirmEmailField.isError().
        if (TextUtils.isEmpty(confirmEmailStr)) {
            confirmEmailWrapper.setErrorEnabled(true);
            confirmEmailWrapper.setError(getString(R.string.error_field_required));
            confirmEmailField.setError(true);
        } else if (!InputValidator.getInstance().isValidEmail(confirmEmailStr)) {
            confirmEmailWrapper.setErrorEnabled(true);
            confirmEmailWrapper.setError(getString(R.string.error_invalid_email));
            confirmEmailField.setError(true);
        } else if (!confirmEmailStr.equals(email)) {
            confirmEmailWrapper.setErrorEnabled(true);
            confirmEmailWrapper.setError(getString(R.string.error_emails_dont_match));
            confirmEmailField.setError(true);
        } else {
            confirmEmailField.setError(false);
            confirmEmailWrapper.setError(null);
            confirmEmailWrapper.setErrorEnabled(false);
        }

        // A local failure on the main field answers the callback at once with false and skips the
        // server check.
        if (TextUtils.isEmpty(email)) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.error_field_required));
            emailField.setError(true);
            callback.onValidated(false);
        } else if (!InputValidator.getInstance().isValidEmail(email)) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.error_invalid_email));
            emailField.setError(true);
            callback.onValidated(false);
        } else {
            InputValidator.getInstance().checkEmailAvailable(email, new InputValidator.ValidationCallback<UserFieldCheckResult>() {
                @Override
                public void onResult(UserFieldCheckResult result) {
                    // The view may have been destroyed while the request was in flight. In that
                    // case the result is dropped and the callback is not answered.
                    if (emailWrapper != null && emailField != null) {
                        if (!result.isValid()) {
                            emailWrapper.setErrorEnabled(true);
                            emailField.setError(true);

                            // Picks the message by a case-insensitive substring match of the
                            // server's error text against the localized invalid-email string. Any
                            // other failure is shown as an already existing email.
                            if (result.getError().toLowerCase().contains(getString(R.string.error_invalid_email).toLowerCase())) {
                                emailWrapper.setError(getString(R.string.error_invalid_email));
                            } else {
                                emailWrapper.setError(getString(R.string.error_existing_email));
                            }
                        } else {
                            emailWrapper.setError(null);
                            emailWrapper.setErrorEnabled(false);
                            emailField.setError(false);
                        }

                        // Combines both fields, so an available address still fails if the
                        // confirmation field was flagged earlier in this call.
                        setActive(!(emailField.isError() || confirmEmailField.isError()));
                        callback.onValidated(isActive());
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request reports invalid without touching the fields' error state.
                    callback.onValidated(false);
                }
            });
        }
    }


}
