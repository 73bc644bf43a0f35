/*
 * Two-page wizard for changing the account email: the first page takes the new address and the
 * second verifies it. Swiping is disabled, so only code moves the pager, as resendCode does when
 * it returns to the first page.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.changeemail.ChangeEmailNewFragment;
import com.talbelio.itcher.fragments.changeemail.ChangeEmailVerifyFragment;

public class ChangeEmailActivity extends WizardActivity {
    private String currentEmail;

    @Override
    public Fragment[] getPages() {
        // Built once and reused, so every caller sees the same two fragment instances in this
        // order.
        if (fragments == null) {
            fragments = new Fragment[]{
                    new ChangeEmailNewFragment(),
                    new ChangeEmailVerifyFragment()
            };
        }

        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("username");
        currentEmail = getIntent().getStringExtra("current_email");
        wizardPager.setSwipeEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_change_email);
    }

    public String getCurrentEmail() {
        return currentEmail;
    }

    @Override
    public void onWizardComplete() {
    }

    /**
     * Reads the fragments field directly, so getPages must have built it first. Finds the
     * ChangeEmailNewFragment (index 0 in getPages order), shows that page and relabels its button
     * to resend; does nothing if none is found.
     */
    public void resendCode(View view) {
        int i = 0;
        for (; i < fragments.length; i++) {
            if (fragments[i] instanceof ChangeEmailNewFragment) {
                break;
            }
        }
        if (i >= fragments.length) {
            return;
        }
        ChangeEmailNewFragment emailFragment = (ChangeEmailNewFragment) fragments[i];

        wizardPager.setCurrentItem(i);
        emailFragment.setNextButtonText(getString(R.string.action_resend));
    }

    /**
     * Returns the email typed on the ChangeEmailNewFragment page, or an empty string if no such
     * page exists; getPages builds the pages if needed.
     */
    public String getEnteredCode() {
        for (Fragment page : getPages()) {
            if (page instanceof ChangeEmailNewFragment) {
                return ((ChangeEmailNewFragment) page).getEmail();
            }
        }
        return "";
    }
}
