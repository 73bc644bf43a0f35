/*
 * A two-image gender picker. Tapping an image selects that gender, marks that image selected,
 * clears the other one and enables the action of the enclosing WizardActivity. The selected gender
 * is null until a tap or a call to setSelectedGender.
 */
package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.WizardActivity;

/**
 * A gender switch widget.
 */
public class ItcherGenderSwitch extends LinearLayout {

    /**
     * Each gender carries a one-character symbol, 'M' or 'F', which getSymbol returns.
     */
    public enum Gender {
        MALE('M'),
        FEMALE('F');
        private char symbol;

        Gender(char symbol) {
            this.symbol = symbol;
        }

        public char getSymbol() {
            return symbol;
        }
    }

    private Gender selectedGender;

    private ImageView maleView;
    private ImageView femaleView;

    public ItcherGenderSwitch(Context context) {
        super(context);

        initView(context, null);
    }

    /**
     * Inflates with no parent, adds the result as the only child and wires each image to select
     * its gender.
     */
    private void initView(Context context, AttributeSet attrs) {
        View view = LinearLayout.inflate(context, R.layout.gender_switch, null);
        maleView = (ImageView) view.findViewById(R.id.gender_male);
        femaleView = (ImageView) view.findViewById(R.id.gender_female);

        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedGender(Gender.MALE);
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedGender(Gender.FEMALE);
            }
        });
        this.addView(view);
    }

    public Gender getSelectedGender() {
        return selectedGender;
    }

    /**
     * selectedGender must not be null: the field is assigned first and the switch then throws a
     * NullPointerException.
     */
    public void setSelectedGender(Gender selectedGender) {
        this.selectedGender = selectedGender;
        switch (selectedGender) {
            case MALE:
                maleView.setSelected(true);
                // The other image is cleared only if it was selected, so exactly one image ends up
                // selected.
                if (femaleView.isSelected()) {
                    femaleView.setSelected(false);
                }
                break;
            case FEMALE:
                femaleView.setSelected(true);
                if (maleView.isSelected()) {
                    maleView.setSelected(false);
                }
                break;
        }

        // enable the wizard action
        WizardActivity wizardActivity = null;
        // Looks for the WizardActivity in this view's context first, then in the root view's
        // context; if neither is one, nothing is enabled. Selections made in code enable the
        // action too.
        if (getContext() instanceof WizardActivity) {
            wizardActivity = (WizardActivity) getContext();
        } else if (getRootView().getContext() instanceof WizardActivity) {
            wizardActivity = (WizardActivity) getRootView().getContext();
        }

        if (wizardActivity != null) {
            wizardActivity.setActionEnabled(true);
        }

    }

    public ItcherGenderSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    public ItcherGenderSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }
}
