/*
 * Checks the user's current password as one page of a wizard, before the password is changed. The
 * wizard calls applyConfig, which runs three checks in turn: the field must not be empty,
 * InputValidator must accept the format, and the text must match the "password" entry read through
 * EncryptedPreferences from the private "itcher_preferences" store. The first failing check shows
 * its error and puts focus back on the field, and the result goes to the callback. onCreateView
 * must have bound the views before applyConfig or getPassword run, because both use passwordField
 * directly.
 */
package com.talbelio.itcher.fragments.changepassword;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.InputValidator;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.views.widgets.PasswordEditText;

public class CurrentPasswordFragment extends ActivityBoundFragment {

    private TextWatcher textWatcher;
    private PasswordEditText passwordField;
    private TextInputLayout wrapper;

    @Override
    public void applyConfig(WizardActivity.WizardValidationCallback callback) {
        // Starts true, and any failing check below sets it false; this value is what the callback
        // receives.
        boolean vaild = true;
        String password = passwordField.getText().toString();

        // Error display is switched on before the checks so a failure message can appear; the
        // valid branch below switches it off again.
        wrapper.setErrorEnabled(true);
        // The checks stop at the first failure, so an empty field reports "required" rather than
        // "invalid", and the stored password is read only when the format check passes.
        if (TextUtils.isEmpty(password)) {
            wrapper.setError(getString(R.string.error_field_required));
            passwordField.setError(true);
            vaild = false;
        } else if (!InputValidator.getInstance().isValidPassword(password)) {
            wrapper.setError(getString(R.string.error_invalid_password));
            passwordField.setError(true);
            vaild = false;
        } else if (!password.equals(new EncryptedPreferences(getContext(),
                getActivity().getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE)).getString("password", null))) {
            // Reached when the typed text differs from the stored value. The read uses a null
            // default, and String.equals(null) is false, so a missing stored password also ends up
            // here.
            wrapper.setError(getString(R.string.error_current_password_incorrect));
            passwordField.setError(true);
            vaild = false;
        }

        // Clears any error left over from an earlier failed attempt.
        if (vaild) {
            wrapper.setError(null);
            wrapper.setErrorEnabled(false);
            passwordField.setError(false);
        } else {
            passwordField.requestFocus();
        }

        // Called in every case, valid or not, before applyConfig returns.
        callback.onValidated(vaild);
    }

    /**
     * Returns the raw, untrimmed text; it needs a bound view, since passwordField is null before
     * onCreateView and after onDestroyView.
     */
    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password_current, container, false);
        passwordField = (PasswordEditText) view.findViewById(R.id.current_password);
        wrapper = (TextInputLayout) view.findViewById(R.id.current_password_wrapper);
        wrapper.setHintEnabled(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (passwordField != null) {
            passwordField.removeTextChangedListener(textWatcher);
        }
        // Clearing the field lets setUserVisibleHint skip its work once the view is gone.
        passwordField = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the page becomes visible and still has a view. The wizard action is
        // enabled for any non-empty text, so "" disables it and "a" enables it.
        if (isVisibleToUser && passwordField != null) {
            ((WizardActivity) getActivity()).setActionEnabled(passwordField.getText().length() > 0);
        }
    }
}
