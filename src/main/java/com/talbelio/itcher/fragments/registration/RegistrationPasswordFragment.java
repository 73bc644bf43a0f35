/*
 * Validates the password in one wizard step. applyConfig either flags the field with a required or
 * invalid-password error, or clears the error and marks the step active. It then reports the
 * outcome to the callback synchronously. Showing the step enables the action button whenever the
 * field holds text and resets the active flag.
 */
package com.talbelio.itcher.fragments.registration;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.activities.WizardActivity.WizardValidationCallback;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.InputValidator;
import com.talbelio.itcher.views.widgets.PasswordEditText;

public class RegistrationPasswordFragment extends ActivityBoundFragment {

    private PasswordEditText passwordField;
    private TextInputLayout passwordWrapper;

    @Override
    public void applyConfig(WizardValidationCallback callback) {
        setActive(false);

        String passwordStr = passwordField.getText().toString();

        // Error display is turned on before branching and turned off again only in the success
        // branch.
        passwordWrapper.setErrorEnabled(true);

        if (TextUtils.isEmpty(passwordStr)) {
            passwordWrapper.setError(getString(R.string.error_field_required));
            passwordField.setError(true);
        } else if (!InputValidator.getInstance().isValidPassword(passwordStr)) {
            passwordWrapper.setError(getString(R.string.error_invalid_password));
            passwordField.setError(true);
        } else {
            passwordWrapper.setError(null);
            passwordWrapper.setErrorEnabled(false);
            passwordField.setError(false);
            setActive(true);
        }

        callback.onValidated(isActive());
    }

    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_password, container, false);

        passwordField = (PasswordEditText) view.findViewById(R.id.registration_password);
        passwordWrapper = (TextInputLayout) view.findViewById(R.id.registration_password_wrapper);
        passwordWrapper.setHintEnabled(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulled so setUserVisibleHint skips its work while the view is gone; passwordWrapper
        // keeps its old reference.
        passwordField = null;
        super.onDestroyView();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && passwordField != null) {
            ((WizardActivity) getActivity()).setActionEnabled(passwordField.getText().length() > 0);
            // Each time the step is shown, it must pass applyConfig again before it counts as
            // active.
            setActive(false);
            showMessage(getString(R.string.action_next));
        }
    }
}
