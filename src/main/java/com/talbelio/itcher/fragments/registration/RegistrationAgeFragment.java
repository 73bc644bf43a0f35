/*
 * Collects the user's age in one wizard step. A text watcher enables the wizard's action button
 * whenever the field is non-empty. It also clears the step's active flag after each edit, so a
 * changed value must pass applyConfig again. applyConfig marks the step active only when the field
 * holds text and reports that to the callback. The watcher is attached in onCreateView and removed
 * in onDestroyView.
 */
package com.talbelio.itcher.fragments.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.activities.WizardActivity.WizardValidationCallback;
import com.talbelio.itcher.fragments.ActivityBoundFragment;

public class RegistrationAgeFragment extends ActivityBoundFragment {

    private EditText ageField;
    private TextWatcher ageWatcher;

    private void addTextWatcher() {
        ageWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((WizardActivity) getActivity()).setActionEnabled(ageField.getText().length() > 0);
                // Any edit cancels an earlier successful validation until applyConfig runs again.
                setActive(false);
            }
        };

        ageField.addTextChangedListener(ageWatcher);

    }

    public String getAge() {
        return ageField.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_age, container, false);

        ageField = (EditText) view.findViewById(R.id.registration_age);
        addTextWatcher();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Guards against destroying a view before the field was assigned. Nulling the field lets
        // setUserVisibleHint skip its work while no view exists.
        if (ageField != null) {
            ageField.removeTextChangedListener(ageWatcher);
            ageField = null;
        }

        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before onCreateView has run, so the field may still be null
        // here.
        if (isVisibleToUser && ageField != null) {
            ((WizardActivity) getActivity()).setActionEnabled(ageField.getText().length() > 0);
            showMessage(getString(R.string.action_next));
        }
    }

    @Override
    public void applyConfig(WizardValidationCallback callback) {
        // Only emptiness is checked, so any non-empty text, such as "abc", validates.
        setActive(ageField.getText().length() > 0);
        callback.onValidated(isActive());
    }
}
