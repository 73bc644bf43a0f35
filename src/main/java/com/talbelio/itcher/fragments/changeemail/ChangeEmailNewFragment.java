/*
 * Runs the new-address step of the change-email wizard. The next button first validates locally
 * (non-empty, email format) and then asks the server whether the address is free. Only when both
 * pass does submitEmail request a verification code, and a successful result advances the hosting
 * WizardActivity to its next page. The text watcher keeps the button enabled only while the field
 * has text. Callbacks check isAdded and the view or field, so replies that arrive after the view
 * is torn down are ignored.
 */
package com.talbelio.itcher.fragments.changeemail;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ChangeEmailActivity;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.InputValidator;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.ChangeEmailResult;
import com.talbelio.itcher.network.responses.UserFieldCheckResult;
import com.talbelio.itcher.views.widgets.ItcherEditText;

public class ChangeEmailNewFragment extends ActivityBoundFragment {

    private TextInputLayout emailWrapper;

    private ItcherEditText emailField;
    private Button nextButton;
    /**
     * Kept in a field so onDestroyView can detach it from the same EditText.
     */
    private TextWatcher textWatcher;
    private TextView currentEmailView;
    private View progressView;

    private void setupListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while validation runs, so a double tap cannot start two checks. It is
                // re-enabled only on a failed validation; on success setLoading takes over the
                // button state.
                nextButton.setEnabled(false);
                applyConfig(new WizardActivity.WizardValidationCallback() {
                    @Override
                    public void onValidated(boolean valid) {
                        if (valid) {
                            submitEmail();
                        } else if (getView() != null) {
                            nextButton.setEnabled(true);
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
                // Reads the field rather than s. Both are the same text, and any non-empty string,
                // even a single space, enables the button.
                nextButton.setEnabled(emailField.getText().length() > 0);
            }
        };

        emailField.addTextChangedListener(textWatcher);
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    /**
     * The request is sent with the raw field text, untrimmed. A result with isSuccess false, or a
     * network failure, shows the same toast and leaves the user on this page.
     */
    public void submitEmail() {
        setLoading(true);
        UserManager.getInstance().verifyEmail(UserManager.getInstance().getOwnUserId(), emailField.getText().toString(), new UserManager.ResultCallback<ChangeEmailResult>() {
            @Override
            public void onSuccess(ChangeEmailResult result) {
                // The fragment may be detached or its view destroyed while the request is in
                // flight, and setLoading touches views.
                if (isAdded() && getView() != null) {
                    setLoading(false);
                    if (result.isSuccess()) {
                        ((WizardActivity) getActivity()).goToNextPage();
                    } else {
                        NavigationManager.getInstance().showShortToastById(R.string.error_chang_email_send_verification_code);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (isAdded() && getView() != null) {
                    setLoading(false);
                    NavigationManager.getInstance().showShortToastById(R.string.error_chang_email_send_verification_code);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_email_new, container, false);

        currentEmailView = (TextView) view.findViewById(R.id.change_email_current_text_field);
        // Requires the host activity to be a ChangeEmailActivity; the cast fails otherwise.
        currentEmailView.setText(((ChangeEmailActivity) getActivity()).getCurrentEmail());
        emailField = (ItcherEditText) view.findViewById(R.id.change_email_field);
        emailWrapper = (TextInputLayout) view.findViewById(R.id.change_email_field_wrapper);
        emailWrapper.setHintEnabled(false);
        nextButton = (Button) view.findViewById(R.id.change_email_next_button);
        progressView = view.findViewById(R.id.change_email_progress);
        setupListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (emailField != null) {
            emailField.removeTextChangedListener(textWatcher);
        }
        // Nulling the field is the signal that the availability callback and setUserVisibleHint
        // use to skip work once the view is gone.
        emailField = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView, when emailField is still null.
        if (isVisibleToUser && emailField != null) {
            nextButton.setEnabled(emailField.getText().length() > 0);
        }
    }

    private void setLoading(boolean isLoading) {
        nextButton.setEnabled(!isLoading);
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public void setNextButtonText(String text) {
        nextButton.setText(text);
    }

    @Override
    public void applyConfig(final WizardActivity.WizardValidationCallback callback) {
        // Marked inactive up front, so the step stays inactive until the server confirms the
        // address.
        setActive(false);

        final String email = emailField.getText().toString();
        boolean cancel = false;

        emailWrapper.setErrorEnabled(true);

        // Local checks run first. Empty input or a bad format shows an error and calls back false
        // at once, without a server request.
        if (TextUtils.isEmpty(email)) {
            emailWrapper.setError(getString(R.string.error_field_required));
            emailField.setError(true);
            cancel = true;
        } else if (!InputValidator.getInstance().isValidEmail(email)) {
            emailWrapper.setError(getString(R.string.error_invalid_email));
            emailField.setError(true);
            cancel = true;
        }

        if (!cancel) {
            InputValidator.getInstance().checkEmailAvailable(email, new InputValidator.ValidationCallback<UserFieldCheckResult>() {
                @Override
                public void onResult(UserFieldCheckResult result) {
                    if (isAdded() && emailField != null) {
                        if (!result.isValid()) {
                            emailField.setError(true);
                            // Tells the two server rejections apart by a case-insensitive match of
                            // the server's error against the localized invalid-email string. Any
                            // other rejection is shown as an address already in use.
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


                        // Passes the field's error state back out through isActive, so the
                        // callback gets true only when the server accepted the address.
                        setActive(!emailField.isError());

                        callback.onValidated(isActive());
                    }
                }

                @Override
                public void onFailure() {
                    // Field errors are left unchanged on a network failure; the button comes back
                    // through the click handler's invalid branch.
                    callback.onValidated(false);
                }
            });
        } else {
            callback.onValidated(false);
        }
    }
}
