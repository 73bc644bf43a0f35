/*
 * Collects the new password on one page of the change-password wizard. applyConfig checks only
 * that the field is non-empty and that InputValidator accepts the format, and it reports the
 * result to the wizard's callback. Unlike the current-password page, it does not compare the text
 * with any stored value. getPassword hands the raw text to the caller. The views are bound in
 * onCreateView, and the page's visibility drives whether the wizard's action button is enabled.
 */
package com.talbelio.itcher.fragments.changepassword;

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
import com.talbelio.itcher.views.widgets.PasswordEditText;

public class NewPasswordFragment extends ActivityBoundFragment {

    private TextWatcher textWatcher;
    private PasswordEditText passwordField;
    private TextInputLayout wrapper;

    @Override
    public void applyConfig(WizardActivity.WizardValidationCallback callback) {
        // Set false by either failing check, and handed unchanged to the callback at the end.
        boolean vaild = true;
        String password = passwordField.getText().toString();

        wrapper.setErrorEnabled(true);
        // Empty is tested first, so an empty field shows "required" and never reaches the format
        // check.
        if (TextUtils.isEmpty(password)) {
            wrapper.setError(getString(R.string.error_field_required));
            passwordField.setError(true);
            vaild = false;
        } else if (!InputValidator.getInstance().isValidPassword(password)) {
            wrapper.setError(getString(R.string.error_invalid_password));
            passwordField.setError(true);
            vaild = false;
        }

        // A pass clears both the layout's error text and the field's own error state from any
        // earlier attempt.
        if (vaild) {
            wrapper.setError(null);
            wrapper.setErrorEnabled(false);
            passwordField.setError(false);
        } else {
            passwordField.requestFocus();
        }

        // The callback is invoked synchronously every time, and the wizard decides from it whether
        // to move on.
        callback.onValidated(vaild);
    }

    /**
     * Gives back the untrimmed text; it is only usable while the view exists.
     */
    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password_new, container, false);
        passwordField = (PasswordEditText) view.findViewById(R.id.new_password);
        passwordField = (PasswordEditText) view.findViewById(R.id.new_password);
        wrapper = (TextInputLayout) view.findViewById(R.id.new_password_wrapper);
        wrapper.setHintEnabled(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (passwordField != null) {
            passwordField.removeTextChangedListener(textWatcher);
        }
        passwordField = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-empty field enables the wizard's action when the page becomes visible. A null
        // field means the view was destroyed, so nothing is done.
        if (isVisibleToUser && passwordField != null) {
            ((WizardActivity) getActivity()).setActionEnabled(passwordField.getText().length() > 0);
        }
    }
}
