/*
 * Runs a five-page registration wizard, then registers and logs in the new account on a background
 * thread and, on success, stores the login data and closes the screen. When the wizard reports
 * completion, setupListeners reads each page fragment's value, shows the progress view and starts
 * a RegisterTask. activeRegisterTask blocks a second start until the task finishes or is
 * cancelled. The task's onPostExecute reads the user id from the "user_id" cookie and passes it to
 * completeRegistration, or else shows an error dialog. onDestroy nulls formView, and the task's
 * callbacks check it before completing or showing any dialog.
 */
package com.talbelio.itcher.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.registration.RegistrationAgeFragment;
import com.talbelio.itcher.fragments.registration.RegistrationEmailFragment;
import com.talbelio.itcher.fragments.registration.RegistrationGenderFragment;
import com.talbelio.itcher.fragments.registration.RegistrationPasswordFragment;
import com.talbelio.itcher.fragments.registration.RegistrationScreenNameFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.notifications.RegistrationIntentService;
import com.talbelio.itcher.utils.EncryptedPreferences;

import java.util.Vector;

public class RegistrationActivity extends WizardActivity {
	
	// Keep track of the registration task so that it is not started twice.
	private RegisterTask activeRegisterTask = null;

	// Values for email and password at the time of the registration attempt.
	private String username;
	/**
	 * Set from the wizard pages in setupListeners and read by completeRegistration, which saves
	 * the credentials only when both this and username are non-null.
	 */
	private String password;

	// UI references.
	private View progressView;
	/**
	 * formView also serves as a liveness flag: onDestroy nulls it, and onPostExecute skips
	 * completion and dialogs while it is null.
	 */
	private View formView;

	/**
	 * Bound in onCreate to finish the screen without registering.
	 */
	protected View closeDialogButton;

	/**
	 * Saves the user's credentials and id into the encrypted preferences and closes the screen.
	 * @param userId - id of the newly registered user
	 */
	private void completeRegistration(String userId) {
		// starting the service that registers the device for push notifications
		Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
		// The notification service starts before NavigationManager is used, so if
		// navigateWithDeepLink throws and onPostExecute retries, the service is started a second
		// time.
		startService(registrationIntent);
		NavigationManager.getInstance().navigateWithDeepLink(userId);
		SharedPreferences rPreferences = getSharedPreferences("itcher_preferences", MODE_PRIVATE);
		EncryptedPreferences securePreferences = new EncryptedPreferences(getApplicationContext(), rPreferences);
		
		// True only when setupListeners captured both values; otherwise only the user id below is
		// stored.
		boolean autoLogin = username != null && password != null;
		
		if (autoLogin) {
			// Each value goes through its own editor and commit, in the order login method,
			// username, password.
			EncryptedPreferences.Editor loginMethodEditor = securePreferences.edit();
			loginMethodEditor.putInt("login_method", 3);
			loginMethodEditor.commit();
			EncryptedPreferences.Editor usernameEditor = securePreferences.edit();
			usernameEditor.putString("username", username);
			usernameEditor.commit();
			EncryptedPreferences.Editor passwordEditor = securePreferences.edit();
			passwordEditor.putString("password", password);
			passwordEditor.commit();
		}
		// persisting the user id obtained from the cookies list

		EncryptedPreferences.Editor userIdEditor = securePreferences.edit();
		// This id comes from the "user_id" cookie read in onPostExecute and is stored whether or
		// not autoLogin held.
		userIdEditor.putString("preferences_own_user_id", userId);
		userIdEditor.commit();
		finish();
	}
	
	/**
	 * Shows the progress UI and hides the registration form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Each view is made visible or hidden at once, then faded over the platform's short
			// animation time, and its visibility is set again when the fade ends.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			if (formView != null) {
				formView.setVisibility(show ? View.GONE : View.VISIBLE);
				formView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Guards against onDestroy having cleared formView while the fade was
						// still running.
						if (formView != null)
							formView.setVisibility(show ? View.GONE : View.VISIBLE);
					}
				});
			}

			if (progressView != null) {
				progressView.setVisibility(show ? View.VISIBLE : View.GONE);
				progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (progressView != null)
							progressView.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});
			}
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			if (progressView != null)
				progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			if (formView != null)
				formView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Represents an asynchronous task that registers the user and then logs in.
	 */
	public class RegisterTask extends AsyncTask<Void, Void, RegisterTask.RegisterTaskResult> {
		/**
		 * The values are copied in at construction, so a running task does not see later changes
		 * to the activity's fields.
		 */
		private final String username;
		private final String loginName;
		private final String password;
		private final String displayName;
		private final String birthYear;
		private final String gender;

		RegisterTask(String username, String password, String loginName, String displayName, String birthYear, String gender) {
			this.username = username;
			this.loginName = loginName;
			this.password = password;
			this.displayName = displayName;
			this.birthYear = birthYear;
			this.gender = gender;
		}
		
		/**
		 * success stays false unless both the registration and login calls succeed; errors holds
		 * user-facing messages in the order they were added.
		 */
		class RegisterTaskResult {
			public boolean success;
			public Vector<String> errors = new Vector<>();
		}

		@Override
		protected RegisterTaskResult doInBackground(Void... params) {
			RegisterTaskResult result = new RegisterTaskResult();
					
			// handling response
			try {
				String receivesDrops = "1";
				// Login runs only after registration succeeds, so success means both calls
				// succeeded.
				if (ApiClients.getPublicApi().postRegistration("register-form", username, loginName, password, birthYear, gender, displayName, receivesDrops).isSuccess()) {
					result.success = ApiClients.getPublicApi().postLogin("login-form", username, password, "1").isSuccess();
					if (!result.success)
						result.errors.add(getString(R.string.error_itcher_new_user_login));
				} else
					result.errors.add(getString(R.string.error_itcher_user_init));
			} catch (Exception e) {
				// Any exception is reported as a network error; if registration succeeded but
				// login threw, success still ends up false.
				result.success = false;
				result.errors.add(getString(R.string.error_no_network_extended));
			}
			return result;
		}

		@Override
		protected void onPostExecute(final RegisterTaskResult result) {
			// Clearing the task reference first lets setupListeners start a new attempt after the
			// dialog below.
			activeRegisterTask = null;
			showProgress(false);

			if (result.success) {
				// checking that registration has been successful through the user id from the cookies list
				String userId = ApiClients.getCookieValue("user_id");
				if (userId != null) {
					// only while the activity views are still alive
					if (formView != null) {
						// the managers may not be initialized yet
						try {
							// If a manager throws IllegalStateException, NavigationManager is
							// initialized with this activity and completeRegistration runs again
							// from the start; a second failure is not caught.
							completeRegistration(userId);
						} catch (IllegalStateException ise) {
							NavigationManager.initialize(RegistrationActivity.this);
							completeRegistration(userId);
						}
					}
				} else {
					Log.d("RegistrationActivity", "Unable to retrieve user id from the cookies for username " + username);
					// only while the activity views are still alive
					if (formView == null)
						return;
					AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this, R.style.ItcherInfoDialog);
					builder.setTitle(R.string.error_internal_error);
					builder.setMessage(R.string.error_itcher_new_user_login);
					builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			} else {
				// Example: errors ["A","B"] give the init-error text, then ": ", "\n- A", "\n- B",
				// then "\n\nPlease retry"; with no errors the colon and list are left out.
				String screenError = getString(R.string.error_itcher_user_init);
				if (result.errors.size() > 0) {
					screenError += ": ";
					for (String s : result.errors)
						screenError += "\n- " + s;
				}
				screenError += "\n\nPlease retry";
				Log.d("RegistrationActivity", screenError);
				// showing the error message to the user as a dialog
				if (formView != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this, R.style.ItcherInfoDialog);
					builder.setTitle(R.string.error_internal_error);
					builder.setMessage(screenError);
					builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			activeRegisterTask = null;
			showProgress(false);
		}
	}

	@Override
	public Fragment[] getPages() {
		// Built once and reused; setupListeners loops over this same array to collect the wizard
		// values.
		if (fragments == null)
			fragments = new Fragment[] {new RegistrationEmailFragment(), new RegistrationPasswordFragment(), new RegistrationGenderFragment(), new RegistrationAgeFragment(), new RegistrationScreenNameFragment() };
		return fragments;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formView = findViewById(R.id.registration_form);
		progressView = findViewById(R.id.registration_progress);
		closeDialogButton = findViewById(R.id.close_dialog_button);
		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		activeRegisterTask = null;
		// The pager can be null, so the listener is removed only when it exists.
		if (wizardPager != null)
			wizardPager.removeOnPageChangeListener(pageChangeListener);		
		progressView = null;
		// Nulling the views makes a task that finishes later skip completion and dialogs.
		formView = null;
		super.onDestroy();
	}

	@Override
	public void onWizardComplete() {
		setupListeners();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_registration);
	}

	public void setupListeners() {
		// Returns while a task is running, so repeated completion events start only one
		// registration.
		if (activeRegisterTask != null) {
			return;
		}

		if (getCurrentFocus() !=null) {
			// hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		
		// Store values at the time of the registration attempt.
		
		String gender = "";
		String age = "";
		String screenName= "";
		
		// Pages are matched by type; a page missing from the array leaves its value empty, and
		// username and password keep what an earlier attempt set.
		for (Fragment fragment : fragments)
		{
			if (fragment instanceof RegistrationEmailFragment)	{
				this.username = ((RegistrationEmailFragment) fragment).getEmail();
				((RegistrationEmailFragment) fragment).getConfirmEmail();
			}
			
			else if (fragment instanceof RegistrationPasswordFragment)	{
				this.password = ((RegistrationPasswordFragment) fragment).getPassword();
			}
			
			else if (fragment instanceof RegistrationGenderFragment)	{
				gender = String.valueOf(((RegistrationGenderFragment) fragment).getGender());
			}
			
			else if (fragment instanceof RegistrationAgeFragment)	{
				age = ((RegistrationAgeFragment) fragment).getAge();
			}
			
			else if (fragment instanceof RegistrationScreenNameFragment)	{
				screenName = ((RegistrationScreenNameFragment) fragment).getScreenName();
			}
		}
		
		showProgress(true);

		// The email is passed as both username and login name; the constructor order is username,
		// password, loginName, displayName, birthYear, gender, so the age value goes in as
		// birthYear.
		activeRegisterTask = new RegisterTask(username, password, username, screenName, age, gender);
		activeRegisterTask.execute((Void) null);
	}

	/**
	 * Takes a View so the method can serve as a layout onClick handler.
	 */
	public void showLegals(View v) {
		startActivity(new Intent(this, LegalsActivity.class));
	}
}
