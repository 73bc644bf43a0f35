/*
 * Runs the final step of the change-email wizard, where the user enters the verification code sent
 * to the new address. applyConfig checks the code locally and calls back synchronously, and
 * submitCode sends the trimmed code to UserManager. On success the keyboard is hidden, a toast
 * confirms the change and NavigationManager logs the user out; an invalid-code reply marks the
 * field, and other failures show a toast. When the page becomes visible, setUserVisibleHint
 * refreshes the headline.
 */
package com.talbelio.itcher.fragments.changeemail;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ChangeEmailActivity;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.ChangeEmailResult;
import com.talbelio.itcher.views.widgets.ItcherEditText;

public class ChangeEmailVerifyFragment extends ActivityBoundFragment {

    private ItcherEditText codeField;
    private TextInputLayout codeWrapper;
    private TextView headlineView;
    private Button verifyButton;
    private TextWatcher textWatcher;
    private View progressView;


    /**
     * Sends the trimmed code, so surrounding spaces accepted by applyConfig never reach the
     * server.
     */
    private void submitCode() {
        setLoading(true);
        UserManager.getInstance().completeVerifyEmail(UserManager.getInstance().getOwnUserId(), codeField.getText().toString().trim(), new UserManager.ResultCallback<ChangeEmailResult>() {
            @Override
            public void onSuccess(ChangeEmailResult result) {
                // verifyButton is nulled in onDestroyView, so this check stands for "view still
                // exists" when the reply arrives late.
                if (isAdded() && verifyButton != null) {
                    setLoading(false);
                    if (result.isSuccess()) {
                        //Log out
                        View view = getActivity().getCurrentFocus();
                        // Uses the focused view's window token; with no focused view the keyboard
                        // step is skipped.
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }

                        NavigationManager.getInstance().showShortToastById(R.string.info_email_changed);
                        // Logs out after the toast, so the new address takes effect only on the
                        // next sign-in.
                        NavigationManager.getInstance().logout();
                    } else if (result.getErrors().indexOf(getString(R.string.invalid_verification_code)) >= 0) {
                        codeWrapper.setErrorEnabled(true);
                        codeWrapper.setError(getString(R.string.invalid_verification_code));
                        codeField.setError(true);
                    } else {
                        NavigationManager.getInstance().showShortToastById(R.string.error_change_email_verify);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (isAdded() && verifyButton != null) {
                    setLoading(false);
                    NavigationManager.getInstance().showShortToastById(R.string.error_change_email_verify);
                }
            }
        });
    }

    /**
     * Builds "part1 <value> part2" from the string getEnteredCode returns and colours that value.
     */
    private void showSentEmailHeadline() {
        String email = ((ChangeEmailActivity)getActivity()).getEnteredCode();
        SpannableString string = new SpannableString(getString(R.string.change_password_email_sent_1).concat(" ").concat(email).concat(" ").concat(getString(R.string.change_password_email_sent_2)));
        // The span starts at the first occurrence of the value in the whole headline text and
        // covers its length.
        int start = string.toString().indexOf(email);
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.itcher_blue));
        string.setSpan(span, start, start + email.length(), 0);
        headlineView.setText(string);
    }

    private void setupListeners() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No button disabling here, because this applyConfig calls back before it returns
                // and nothing async runs until submitCode.
                applyConfig(new WizardActivity.WizardValidationCallback() {
                    @Override
                    public void onValidated(boolean valid) {
                        if (valid) {
                            submitCode();
                        }
                    }
                });
            }
        });
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables verify only while the field holds text; the length rule is enforced on
                // tap, not while typing.
                verifyButton.setEnabled(codeField.getText().length() > 0);
            }
        };

        codeField.addTextChangedListener(textWatcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_email_verify, container, false);

        codeField = (ItcherEditText) view.findViewById(R.id.change_email_verification_code);
        codeWrapper = (TextInputLayout) view.findViewById(R.id.change_email_verification_code_wrapper);
        codeWrapper.setHintEnabled(false);
        headlineView = (TextView) view.findViewById(R.id.change_email_headline);
        verifyButton = (Button) view.findViewById(R.id.change_email_verify_button);
        progressView = view.findViewById(R.id.reset_password_progress);

        setupListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the watcher and nulling both views makes late callbacks, setLoading and
        // setUserVisibleHint skip their UI work.
        if (codeField != null) {
            codeField.removeTextChangedListener(textWatcher);
        }
        codeField = null;
        verifyButton = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Enables the activity's action from the current field text and rewrites the headline each
        // time the page is shown, so it reflects a value entered on the previous step.
        if (isVisibleToUser && codeField != null) {
            ((ChangeEmailActivity) getActivity()).setActionEnabled(codeField.getText().length() > 0);
            showSentEmailHeadline();
        }
    }

    /**
     * Both views may already be gone when a late reply arrives, hence the null checks.
     */
    private void setLoading(boolean isLoading) {
        if (verifyButton != null) {
            verifyButton.setEnabled(!isLoading);
        }
        if (progressView != null) {
            progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void applyConfig(final WizardActivity.WizardValidationCallback callback) {
        boolean cancel = false;

        codeWrapper.setErrorEnabled(true);
        final String code = codeField.getText().toString();

        // Example: "   " is not empty but trims to length 0, so it gets the length error. "
        // 1234ABCD " trims to 8 characters and passes.
        if (TextUtils.isEmpty(code)) {
            codeWrapper.setError(getString(R.string.error_field_required));
            codeField.setError(true);
            cancel = true;
        } else if (code.trim().length() != 8) {
            codeWrapper.setError(getString(R.string.verification_code_length));
            codeField.setError(true);
            cancel = true;
        } else {
            // Clears any earlier error, including one set by an invalid-code reply from the
            // server.
            codeWrapper.setError(null);
            codeWrapper.setErrorEnabled(false);
            codeField.setError(false);
        }

        // Focus goes to the field only on failure, so the user can retype at once.
        if (cancel) {
            // focus the invalid field
            codeField.requestFocus();
        }
        // Calls back synchronously with the local result; valid means the code is non-empty and
        // exactly 8 characters after trimming.
        callback.onValidated(!cancel);
    }
}
