/*
 * Lets the user pick a gender in one wizard step. The step is valid once the switch has any
 * selection, and showing the step enables the action button on the same condition.
 */
package com.talbelio.itcher.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;
import com.talbelio.itcher.activities.WizardActivity.WizardValidationCallback;
import com.talbelio.itcher.fragments.ActivityBoundFragment;
import com.talbelio.itcher.views.widgets.ItcherGenderSwitch;

public class RegistrationGenderFragment extends ActivityBoundFragment {

    private ItcherGenderSwitch genderSwitch;

    @Override
    public void applyConfig(WizardValidationCallback callback) {
        setActive(genderSwitch.getSelectedGender() != null);
        callback.onValidated(isActive());
    }

    public char getGender() {
        // Falls back to 'M' when nothing is selected, so callers get a value even if applyConfig
        // never ran or failed.
        return genderSwitch.getSelectedGender() != null ? genderSwitch.getSelectedGender().getSymbol() : 'M';
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_gender, container, false);

        genderSwitch = (ItcherGenderSwitch) view.findViewById(R.id.registration_gender_switch);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skips the update when the hint arrives before onCreateView has found the switch.
        if (isVisibleToUser && genderSwitch != null) {
            ((WizardActivity) getActivity()).setActionEnabled(genderSwitch.getSelectedGender() != null);
            showMessage(getString(R.string.action_next));
        }
    }
}
