/*
 * Collects the screen name in the final wizard step and shows the terms agreement text. A text
 * watcher enables the action button while the field holds text but leaves the active flag alone.
 * applyConfig requires a non-empty name that passes InputValidator's screen-name rule, sets or
 * clears the wrapper error to match, and reports the outcome to the callback synchronously.
 * Showing the step labels the action with the short sign-up string. The watcher is attached in
 * onCreateView and removed in onDestroyView.
 */
package com.talbelio.itcher.fragments.registration;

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
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.activities.WizardActivity.WizardValidationCallback;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.managers.InputValidator;
import com.talbelio.itcher.views.widgets.ItcherEditText;

public class RegistrationScreenNameFragment extends ActivityBoundFragment {

    private ItcherEditText screenNameField;
    private TextInputLayout screenNameWrapper;
    private TextWatcher screenNameWatcher;

    private void addTextWatcher() {
        screenNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((WizardActivity) getActivity()).setActionEnabled(screenNameField.getText().length() > 0);
            }
        };

        screenNameField.addTextChangedListener(screenNameWatcher);
    }

    public String getScreenName() {
        return screenNameField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_screen_name, container, false);

        screenNameField = (ItcherEditText) view.findViewById(R.id.registration_screen_name);
        screenNameWrapper = (TextInputLayout) view.findViewById(R.id.registration_screen_name_wrapper);
        screenNameWrapper.setHintEnabled(false);

        TextView legalsTextView = (TextView) view.findViewById(R.id.legalsTextView);
        // The terms phrase is appended directly after the agreement sentence with no separator
        // added in code, so any space between them must come from the string resources.
        SpannableStringBuilder finalText = new SpannableStringBuilder(getString(R.string.terms_and_conditions_agreement));
        SpannableString alternativeText = new SpannableString(getString(R.string.terms_and_conditions));
        // The bold span covers the whole phrase, from 0 to its length, and EXCLUSIVE_EXCLUSIVE
        // keeps text inserted at its edges from turning bold.
        alternativeText.setSpan(new StyleSpan(Typeface.BOLD), 0, alternativeText.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.append(alternativeText);
        legalsTextView.setText(finalText);

        addTextWatcher();

        return view;
    }

    @Override
    public void onDestroyView() {
        if (screenNameField != null) {
            screenNameField.removeTextChangedListener(screenNameWatcher);
            screenNameField = null;
        }

        // The wrapper is cleared too, so applyConfig must not be called after the view is
        // destroyed.
        screenNameWrapper = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && screenNameField != null) {
            ((WizardActivity) getActivity()).setActionEnabled(screenNameField.getText().length() > 0);
            // This step shows the short sign-up label instead of the next label.
            showMessage(getString(R.string.action_sign_up_short));
        }
    }

    @Override
    public void applyConfig(WizardValidationCallback callback) {
        setActive(false);

        String screenName = screenNameField.getText().toString();

        // Error display is turned on before branching and turned off only when the name is
        // accepted.
        screenNameWrapper.setErrorEnabled(true);

        if (TextUtils.isEmpty(screenName)) {
            screenNameWrapper.setError(getString(R.string.error_field_required));
            screenNameField.setError(true);
        } else if (!InputValidator.getInstance().isValidScreenName(screenName)) {
            screenNameWrapper.setError(getString(R.string.error_invalid_screenname));
            screenNameField.setError(true);
        } else {
            screenNameWrapper.setError(null);
            screenNameWrapper.setErrorEnabled(false);
            screenNameField.setError(false);
            setActive(true);
        }

        // Answered synchronously on every path, with true only from the success branch.
        callback.onValidated(isActive());
    }
}
