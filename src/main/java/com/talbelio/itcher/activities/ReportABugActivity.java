/*
 * Collects a problem description and an optional gallery image, then sends both as user feedback.
 * The screenshot button opens a gallery pick with request code 1. onActivityResult turns the
 * chosen image into a data URI sized to a quarter of the screen and keeps it in screenshotPath.
 * Submit needs text or an image; it disables the form and sends the text, prefixed with the app
 * version and device header, along with the image. On success a toast is shown and the screen
 * closes; on failure the form is re-enabled, and both callbacks first check that onDestroy has not
 * released the views.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.UserFeedbackResult;
import com.talbelio.itcher.utils.ImageUtils;

import java.io.IOException;

public class ReportABugActivity extends AppCompatActivity {

	/**
	 * Built once when the class loads, from manufacturer, model and SDK level; for example, SDK 23
	 * ends the header with "OS version: 23".
	 */
	public static final String BUG_REPORT_HEADER =
			"REPORT A BUG - " + Build.MANUFACTURER + " " + Build.MODEL + " - OS version: " + Build.VERSION.SDK_INT;
	private EditText problemField;
	private TextWatcher charCounterWatcher;
	private TextView charsLeftView;
	private ImageButton attachScreenshotButton;
	private TextView screenshotHintView;
	private Button submitButton;
	private View attachSpinner;
	private View submitSpinner;
	/**
	 * Holds the data URI returned by ImageUtils.toDataUri, not a file path; null means no image is
	 * attached.
	 */
	private String screenshotPath;
	protected View closeButton;

	/**
	 * Disables every input while sending, so the report can't be edited or submitted twice.
	 */
	private void showSubmitProgress(final boolean show) {
		submitSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
		attachScreenshotButton.setEnabled(!show);
		submitButton.setEnabled(!show);
		problemField.setEnabled(!show);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_a_bug);
		problemField = (EditText) findViewById(R.id.report_problem_field);
		charsLeftView = (TextView) findViewById(R.id.report_problem_chars_left);
		attachScreenshotButton = (ImageButton) findViewById(R.id.attach_screenshot_button);
		screenshotHintView = (TextView) findViewById(R.id.attach_screenshot_hint);
		submitButton = (Button) findViewById(R.id.report_problem_button);
		attachSpinner = findViewById(R.id.attach_screenshot_spinner);
		submitSpinner = findViewById(R.id.submit_form_spinner);
		closeButton = findViewById(R.id.close_dialog_button);
		bindListeners();
	}

	private void bindListeners() {
		// attaching the character counter
		attachCharCounter(problemField, charsLeftView, 0, 300, null);
		// screenshot button listener: choosing the image
		attachScreenshotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner stays up while the picker is open; onActivityResult hides it on
				// success, on IOException and on a cancelled pick.
				showAttachProgress(true);
				Intent intent = new Intent(
						Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 is the value onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});
		// submit button: send the data
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is checked untrimmed here, so input made only of spaces passes and is
				// sent as typed.
				if (TextUtils.isEmpty(problemField.getText().toString()) && screenshotPath == null) {
					problemField.setError(getString(R.string.report_problem_text_or_photo));
				} else {
					showSubmitProgress(true);
					sendReport();
				}
			}
		});
		// the close button
		if (closeButton != null)
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	private void sendReport() {
		// An empty field is replaced with a placeholder string, so a report with only an image
		// still has text.
		String feedbackString = problemField.getText().toString().length() > 0 ? problemField.getText().toString() : getString(R.string.report_problem_no_text);
		String appVersion;
		try {
			// Uses the numeric versionCode; any lookup failure gives "N/A". Example: version 42
			// and the text "crash" produce "(ANDROID) (v42) REPORT A BUG - ... : crash".
			appVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (Exception e) {
			Log.d("ReportABugActivity", "Cannot find version code");
			appVersion = "N/A";
		}
		UserManager.sendUserFeedback(UserManager.getInstance().getOwnUserId(), "(ANDROID) (v" + appVersion + ") " + BUG_REPORT_HEADER + ": " + feedbackString, String.valueOf(0), screenshotPath,
				new UserManager.ResultCallback<UserFeedbackResult>() {
					@Override
					public void onSuccess(UserFeedbackResult item) {
						// the activity may have been destroyed meanwhile
						if (problemField != null) {
							showSubmitProgress(false);
							NavigationManager.getInstance().showShortToastById(R.string.info_feedback_sent);
							TrackingManager.getInstance().logEvent("SecondaryUI", "Report a bug", UserManager.getInstance().getOwnUserId());
							finish();
						}
					}

					@Override
					public void onFailure() {
						if (problemField != null) {
							showSubmitProgress(false);
							NavigationManager.getInstance().showShortToastById(R.string.error_report_problem);
							Log.d("ReportABugActivity", "Error sending feedback for userId = " + UserManager.getInstance().getOwnUserId() + " feedback text = " + problemField.getText().toString());
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Another request code or a cancelled pick only hides the spinner; an image attached
		// earlier is kept.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				Uri uri = data.getData();
				Display display = getWindowManager().getDefaultDisplay();
				Point dimens = new Point();
				display.getSize(dimens);
				// Passes a quarter of each screen dimension, for example 270 and 480 on a
				// 1080x1920 display.
				screenshotPath = ImageUtils.toDataUri(getApplicationContext(), uri, dimens.x / 4, dimens.y / 4);
				// updating the hint and the button colour to indicate that the screenshot was loaded
				showAttachProgress(false);
				// Clears the text-or-photo error, because an image now satisfies the submit check.
				problemField.setError(null);
				attachScreenshotButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_green));
				attachScreenshotButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_green_tick));
				screenshotHintView.setText(getString(R.string.info_feedback_screenshot_loaded));
			} catch (IOException ioe) {
				showAttachProgress(false);
				NavigationManager.getInstance().showShortToastById(R.string.error_choose_gallery_picture);
			}
		} else
			showAttachProgress(false);
	}

	@Override
	public void onDestroy() {
		// manually releasing view references & listeners
		if (problemField != null && charCounterWatcher != null) {
			problemField.removeTextChangedListener(charCounterWatcher);
			problemField = null;
			charCounterWatcher = null;
		}
		charsLeftView = null;
		attachScreenshotButton = null;
		screenshotHintView = null;
		submitButton = null;
		attachSpinner = null;
		submitSpinner = null;
		screenshotPath = null;

		super.onDestroy();
	}

	private void showAttachProgress(final boolean show) {
		// Same locking as showSubmitProgress, but with the attach spinner, while the gallery pick
		// is pending.
		attachSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
		attachScreenshotButton.setEnabled(!show);
		submitButton.setEnabled(!show);
		problemField.setEnabled(!show);
	}

	/**
	 * Attaches a watcher that shows the remaining characters of a field and optionally enables a button
	 * once the minimum length is reached.
	 * @param charField the watched field
	 * @param charCounter the view showing the remaining characters
	 */
	private void attachCharCounter(EditText charField, final TextView charCounter, final int minChars, final int maxChars, final Button enabledButton) {
		charCounterWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts trimmed characters; for example, " ab " counts 2 and shows 298 when
				// maxChars is 300.
				final int charCount = s.toString().trim().length();
				charCounter.setText(String.valueOf(maxChars - charCount));
				// conditional enabling
				if (enabledButton != null)
					enabledButton.setEnabled(charCount >= minChars);
			}
		};
		// The watcher is kept in a field so onDestroy can remove it.
		charField.addTextChangedListener(charCounterWatcher);
	}
}
