/*
 * A three-step password reset wizard with an email page, a verification code page and a new
 * password page. Swiping between pages is turned off. Later steps can read the entered email and
 * code through this activity, which looks them up in the cached page fragments. A flag from the
 * launch intent records whether the reset was started as part of a logout.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.forgotpassword.ForgotPasswordEmailFragment;
import com.talbelio.itcher.fragments.forgotpassword.ForgotPasswordNewPasswordFragment;
import com.talbelio.itcher.fragments.forgotpassword.ForgotPasswordVerificationFragment;

public class ForgotPasswordActivity extends WizardActivity {

	private boolean resetPasswordLogout;

	@Override
	public Fragment[] getPages() {

		// The pages are built once and reused. getEmail and getCode depend on this, since they
		// read values from these same instances.
		if (this.fragments == null) {
			this.fragments = new Fragment[]{
					new ForgotPasswordEmailFragment(),
					new ForgotPasswordVerificationFragment(),
					new ForgotPasswordNewPasswordFragment()};
		}
		return this.fragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is false when the extra is absent, and it is exposed through isResetPasswordLogout.
		resetPasswordLogout = getIntent().getBooleanExtra("RESET_PASSWORD_LOGOUT", false);
		wizardPager.setSwipeEnabled(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_forgot_password);
	}

	/**
	 * The pages are scanned for the email step. The result is an empty string if no such page
	 * exists.
	 */
	public String getEmail() {

		String email = "";

		for (Fragment fragment : getPages()) {
			if (fragment instanceof ForgotPasswordEmailFragment) {
				ForgotPasswordEmailFragment forgotPassword = (ForgotPasswordEmailFragment) fragment;
				email = forgotPassword.getEmail();
				break;
			}
		}

		return email;
	}
	
	/**
	 * The View parameter gives this the signature used by XML onClick handlers. It returns to the
	 * email page and changes the action text to the resend label.
	 */
	public void resendCode (View view) {
		wizardPager.setCurrentItem(0);
		setActionText(getString(R.string.action_resend));
	}

	/**
	 * This uses the same lookup as getEmail, here for the verification step; an empty string is
	 * returned when that page is absent.
	 */
	public String getCode() {

		String code = "";

		for (Fragment fragment : getPages()) {
			if (fragment instanceof ForgotPasswordVerificationFragment) {
				ForgotPasswordVerificationFragment forgotPasswordVerificationFragment = (ForgotPasswordVerificationFragment) fragment;
				code = forgotPasswordVerificationFragment.getCode();
				break;
			}
		}

		return code;
	}

	public boolean isResetPasswordLogout() {
		return resetPasswordLogout;
	}

	@Override
	public void onWizardComplete() {

	}

}
