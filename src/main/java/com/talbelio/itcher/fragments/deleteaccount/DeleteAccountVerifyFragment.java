/*
 * Finishes account deletion with an emailed verification code. The page shows the user's email
 * with the address coloured, accepts the code and, when Delete is pressed, runs applyConfig to
 * validate it. Only if validation passes does it call UserManager.completeDeleteAccount with the
 * email and the trimmed code. setLoading disables the button and shows the progress view while the
 * request is pending. Success opens a DeleteAccountFeedbackFragment, and any error is shown as a
 * toast. Views and listeners are bound in onCreateView and released in onDestroyView; the
 * callbacks use the null deleteButton as a sign that the view is gone.
 */
package com.talbelio.itcher.fragments.deleteaccount;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.DeleteAccountResult;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.ViewUtils;
import com.talbelio.itcher.views.widgets.ItcherEditText;
import android.support.v4.content.ContextCompat;

public class DeleteAccountVerifyFragment extends ActivityBoundFragment {

    private TextView verifyEmailText;
    private ItcherEditText verificationCodeInput;
    private TextInputLayout verificationCodeWrapper;
    private TextWatcher textWatcher;
    private View cancelButton;
    private Button deleteButton;
    private View progressView;

    private void deleteAccount() {
        // The details are dereferenced without a null check, so this needs a known own user;
        // onCreateView checks for them, but this method does not.
        UserDetails userDetails = UserManager.getInstance().getOwnUserDetails();
        // The label joins id and username, so id 42 with username "sam" logs "42 - sam".
        TrackingManager.getInstance().logEvent("CoreUI", "Delete user", "" + userDetails.getUserId() + " - " + userDetails.getUsername());

        // Loading starts before the request, which disables Delete so the request cannot be sent
        // twice while one is pending.
        setLoading(true);

        // The code is trimmed here, matching the trimmed length check in applyConfig.
        UserManager.completeDeleteAccount(userDetails.getUserEmail(),
                verificationCodeInput.getText().toString().trim(),
                new UserManager.ResultCallback<DeleteAccountResult>() {
                    @Override
                    public void onSuccess(DeleteAccountResult result) {
                        // deleteButton is null once onDestroyView has run, and then the result is
                        // dropped without touching any view.
                        if (deleteButton != null) {
                            setLoading(false);
                            if (result.isSuccess()) {
                                //Show account deletion feedback screen
                                DeleteAccountFeedbackFragment deleteAccountFeedbackFragment = new DeleteAccountFeedbackFragment();
                                // Shown through the activity's support fragment manager under a
                                // fixed tag; the wizard page itself is not advanced here.
                                deleteAccountFeedbackFragment.show(getActivity().getSupportFragmentManager(), "DeleteAccountFeedbackFragment");

                            } else {
                                // Looks for the text of the invalid-code string inside the
                                // returned errors. On a match only that message is shown;
                                // otherwise the whole error text is toasted.
                                if (result.getErrors().indexOf(getString(R.string.invalid_verification_code)) >= 0) {
                                    NavigationManager.getInstance().showShortToastById(R.string.invalid_verification_code);
                                } else {
                                    NavigationManager.getInstance().showShortToast(result.getErrors());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (deleteButton != null) {
                            setLoading(false);
                            NavigationManager.getInstance().showShortToastById(R.string.error_delete_account);
                        }
                    }
                });
    }

    private void highlightEmail() {
        UserDetails userDetails = UserManager.getInstance().getOwnUserDetails();
        String email = userDetails.getUserEmail();
        String fullText = getString(R.string.delete_account_verify_email_1).concat(" ").concat(email);
        SpannableString string = new SpannableString(fullText);
        // Locates the email in the combined text. For a 12-character prefix, the space puts the
        // email at index 13, and the colour span runs from 13 to 13 plus the email length.
        int index = fullText.toString().indexOf(email);
        string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.itcher_blue))
                , index, index + email.length(), 0);
        verifyEmailText.setText(string);
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes through the same validation the wizard would run, so an empty or
                // wrong-length code never reaches the server.
                applyConfig(new WizardActivity.WizardValidationCallback() {
                    @Override
                    public void onValidated(boolean isValid) {
                        if (isValid) {
                            deleteAccount();
                        }
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Every edit is passed to ViewUtils.normalizeEditable after it happens. The watcher is
        // kept in a field so onDestroyView can remove the same instance.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtils.normalizeEditable(s);
            }
        };
        verificationCodeInput.addTextChangedListener(textWatcher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_verify_email, container, false);
        verifyEmailText = (TextView)view.findViewById(R.id.delete_account_verify_email_1);
        UserDetails userDetails = UserManager.getInstance().getOwnUserDetails();
        String userEmail = userDetails != null ? userDetails.getUserEmail() : null;
        // highlightEmail reads the user details again and dereferences the email, so it is called
        // only when both exist and the text view was found.
        if (verifyEmailText != null && userDetails != null && userEmail != null) {
            highlightEmail();
        }
        verificationCodeInput = (ItcherEditText) view.findViewById(R.id.delete_account_verification_code);
        verificationCodeWrapper = (TextInputLayout) view.findViewById(R.id.delete_account_verification_code_wrapper);
        verificationCodeWrapper.setHintEnabled(false);
        progressView = view.findViewById(R.id.delete_account_progress);
        cancelButton = view.findViewById(R.id.delete_account_cancel);
        deleteButton = (Button) view.findViewById(R.id.action_delete_account);
        bindListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached and references cleared here, which is what the null checks in the
        // request callbacks rely on.
        if (verificationCodeInput != null) {
            verificationCodeInput.removeTextChangedListener(textWatcher);
            verificationCodeInput = null;
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(null);
            deleteButton = null;
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        super.onDestroyView();
    }

    /**
     * Each view is null-checked, so the request callbacks can call this at any point without
     * dereferencing a released view.
     */
    private void setLoading(boolean loading) {
        if (deleteButton != null) {
            deleteButton.setEnabled(!loading);
        }
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void applyConfig(WizardActivity.WizardValidationCallback callback) {
        // The active flag is cleared first and set again below from the field's error state; the
        // callback receives isActive() after that.
        setActive(false);
        verificationCodeWrapper.setErrorEnabled(true);

        String verificationCode = verificationCodeInput.getText().toString();
        if (TextUtils.isEmpty(verificationCode)) {
            verificationCodeWrapper.setError(getString(R.string.error_field_required));
            verificationCodeInput.setError(true);
        } else if (verificationCode.trim().length() != 8) {
            verificationCodeWrapper.setError(getString(R.string.verification_code_length));
            verificationCodeInput.setError(true);
        } else {
            verificationCodeWrapper.setError(null);
            verificationCodeWrapper.setErrorEnabled(false);
            verificationCodeInput.setError(false);
        }

        // Validity comes from the error state just set on the field rather than from a local flag.
        setActive(!verificationCodeInput.isError());

        callback.onValidated(isActive());
    }
}
