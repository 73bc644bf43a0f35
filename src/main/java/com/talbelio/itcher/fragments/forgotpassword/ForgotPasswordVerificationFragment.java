/*
 * Handles the middle wizard page, where the user enters the emailed verification code and the
 * server checks it. The verify button runs applyConfig, which needs a trimmed code of exactly 8
 * characters. Then submitCode sends that code with the email held by ForgotPasswordActivity, and a
 * successful check moves the wizard on. Each time the page becomes visible, it shows the email the
 * code was sent to and syncs the activity's action button.
 */
package com.talbelio.itcher.fragments.forgotpassword;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ForgotPasswordActivity;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.CompleteResetPasswordResult;
import com.talbelio.itcher.utils.ViewUtils;
import com.talbelio.itcher.views.widgets.ItcherEditText;

/**
 * A fragment used in the forgot password activity to get the verification code for reset
 * and for the subsequent validation of the code.
 */
public class ForgotPasswordVerificationFragment extends ActivityBoundFragment {
    private ItcherEditText codeField;
    private TextInputLayout codeWrapper;
    private Button verifyButton;
    private View verifyProgress;
    private TextWatcher codeWatcher;
    private TextView resendText;
    /**
     * Filled in setUserVisibleHint rather than onCreateView, so it shows the activity's current
     * email each time the page appears.
     */
    private TextView sentEmailText;

    private void setupListeners() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyConfig(new WizardActivity.WizardValidationCallback() {
                    @Override
                    public void onValidated(boolean success) {
                        // Only a code that passes applyConfig is sent to the server.
                        if(success) submitCode();
                    }
                });
            }
        });
        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button tracks the raw length, so a field with only spaces enables it, and
                // applyConfig rejects that after trimming.
                verifyButton.setEnabled(codeField.getText().length() > 0);
                // The Editable is passed to ViewUtils.normalizeEditable after each change.
                ViewUtils.normalizeEditable(s);
            }
        };
        codeField.addTextChangedListener(codeWatcher);
    }

    private void submitCode() {
        setLoading(true);
        // The email is read from the activity, so it does not depend on the on-screen text.
        UserManager.validatePasswordReset(((ForgotPasswordActivity) getActivity()).getEmail(), codeField.getText().toString().trim(), new UserManager.ResultCallback<CompleteResetPasswordResult>() {
            @Override
            public void onSuccess(CompleteResetPasswordResult completeResetPasswordResult) {
                // Drops the response if the view has not been created or is already destroyed.
                if(codeField == null) return;
                setLoading(false);
                // Only a server-confirmed code advances; a rejected code is shown as an
                // invalid-code error on the field.
                if(completeResetPasswordResult.isSuccess())
                    ((WizardActivity) getActivity()).goToNextPage();
                else {
                    codeWrapper.setErrorEnabled(true);
                    codeWrapper.setError(getString(R.string.invalid_verification_code));
                    codeField.setError(true);
                }
            }

            @Override
            public void onFailure() {
                if(codeField == null) return;
                codeWrapper.setErrorEnabled(true);
                // A failed request shows the general reset error rather than the invalid-code
                // message, since the code was never judged.
                codeWrapper.setError(getString(R.string.error_reset_password));
                codeField.setError(true);
                setLoading(false);
            }
        });
    }

    /**
     * Gets the verification code entered by the user.
     * @return The verification code.
     */
    public String getCode() {
        // Returns the untrimmed text; submitNewPassword on the last page trims it before sending.
        return codeField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forgot_password_verification, container, false);
        codeField = (ItcherEditText) v.findViewById(R.id.forgot_password_verification_code);
        codeWrapper = (TextInputLayout) v.findViewById(R.id.forgot_password_verification_code_wrapper);
        codeWrapper.setHintEnabled(false);
        sentEmailText = (TextView) v.findViewById(R.id.password_reset_sent_email);
        verifyButton = (Button) v.findViewById(R.id.forgot_password_verify_button);
        verifyProgress = v.findViewById(R.id.forgot_password_verify_progress);
        resendText = (TextView) v.findViewById(R.id.forgot_password_resend_text);

        // Builds the resend prompt as the first string, a space, then the second string in bold
        // across its full length.
        if(resendText != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.text_resend_code_1));
            SpannableString ss = new SpannableString(getString(R.string.text_resend_code_2));
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" ").append(ss);
            resendText.setText(ssb);
        }

        setupListeners();
        return v;
    }

    @Override
    public void onDestroyView() {
        if(codeField != null) {
            codeField.removeTextChangedListener(codeWatcher);
            // Nulling the field makes the submitCode callbacks return early after the view is
            // destroyed.
            codeField = null;
        }
        if(verifyButton != null) {
            verifyButton.setOnClickListener(null);
            verifyButton = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && codeField != null) {
            ((ForgotPasswordActivity) getActivity()).setActionEnabled(codeField.getText().length() > 0);
            String email = ((ForgotPasswordActivity) getActivity()).getEmail();
            // The address is read from the activity each time, so it matches the email submitCode
            // sends.
            sentEmailText.setText(email);
        }
    }

    /**
     * Sets the visibility of loading indicators.
     * @param loading <b>true</b> to to show loading indicators, <b>false</b> otherwise.
     */
    private void setLoading(boolean loading) {
        if(verifyButton != null) verifyButton.setEnabled(!loading);
        if(verifyProgress != null) verifyProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void applyConfig(WizardActivity.WizardValidationCallback callback) {
        setActive(false);
        codeWrapper.setErrorEnabled(true);
        // The code is trimmed before the length check. For example, " 1234abcd " becomes 8
        // characters and passes, while a 7-character code gets the length error.
        String code = codeField.getText().toString().trim();
        if(TextUtils.isEmpty(code)) {
            codeWrapper.setError(getString(R.string.error_field_required));
            codeField.setError(true);
        }
        else if(code.length() != 8) {
            codeWrapper.setError(getString(R.string.verification_code_length));
            codeField.setError(true);
        }
        else {
            codeWrapper.setError(null);
            codeWrapper.setErrorEnabled(false);
            codeField.setError(false);
        }

        // Validation is synchronous, so the click handler learns the result before applyConfig
        // returns.
        setActive(!codeField.isError());
        callback.onValidated(isActive());
    }
}
