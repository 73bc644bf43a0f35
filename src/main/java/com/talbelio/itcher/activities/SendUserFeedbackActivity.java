/*
 * Collects free-text feedback and sends it with the app version code and device details through
 * UserManager. The text watcher keeps a counter of 300 minus the trimmed length and enables submit
 * only at 30 or more trimmed characters. The intent extra read in onCreate must be set before
 * setupListeners runs, because it decides whether close, back and a successful send log out or
 * just finish, and which UserManager call carries the message. onDestroy detaches the watcher and
 * nulls the views, and the network callbacks check feedbackField so that a reply arriving after
 * destroy changes nothing.
 */
package com.talbelio.itcher.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.UserFeedbackResult;

public class SendUserFeedbackActivity extends AppCompatActivity {

    /**
     * Built once when the class loads, giving e.g. "FEEDBACK - <manufacturer> <model> - OS
     * version: 23".
     */
    public static final String DEVICE_INFO = "FEEDBACK - " + Build.MANUFACTURER + ' ' + Build.MODEL +
            " - OS version: " + android.os.Build.VERSION.SDK_INT;

    protected View closeButton;
    private EditText feedbackField;
    private TextView charsLeftView;
    private Button submitButton;
    private View submitSpinner;

    /**
     * Read from the "after_user_delete_account" extra, defaulting to false; when true, send uses
     * sendContactReport without a user id and every exit path logs out.
     */
    private boolean afterDeleteAccount;
    private TextWatcher textWatcher;

    private void setupListeners() {
        this.textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Surrounding whitespace is not counted, so "  hello  " counts as 5 and the
                // counter shows 295.
                int textLength = s.toString().trim().length();

                charsLeftView.setText(String.valueOf(300 - textLength));
                // submitButton is nulled in onDestroy, so this guard keeps a late text event from
                // throwing.
                if (submitButton != null) {
                    // For example, 29 trimmed characters keep the button disabled and 30 enable
                    // it.
                    submitButton.setEnabled(textLength >= 30);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        this.feedbackField.addTextChangedListener(this.textWatcher);

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This test uses the untrimmed text, unlike the watcher above.
                if (TextUtils.isEmpty(feedbackField.getText().toString())) {
                    feedbackField.setError(getString(R.string.send_feedback_empty));
                } else {
                    sendFeedback();
                }
            }
        });

        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (afterDeleteAccount) {
                        NavigationManager.getInstance().logout();
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    private void sendFeedback() {
        // Disables the button and field and shows the spinner until one of the callbacks below
        // runs.
        setLoading(true);

        UserManager.ResultCallback<UserFeedbackResult> callback = new UserManager.ResultCallback<UserFeedbackResult>() {
            @Override
            public void onSuccess(UserFeedbackResult result) {
                // feedbackField is nulled in onDestroy, so a response after the screen is gone
                // skips all UI work and navigation.
                if (feedbackField != null) {
                    setLoading(false);
                    if (afterDeleteAccount) {
                        NavigationManager.getInstance().showShortToastById(R.string.info_feedback_after_delete_sent);
                        NavigationManager.getInstance().logout();
                    } else {
                        NavigationManager.getInstance().showShortToastById(R.string.info_feedback_sent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (feedbackField != null) {
                    setLoading(false);
                    NavigationManager.getInstance().showShortToastById(R.string.error_report_problem);
                    Log.d("SendFeedbackActivity", "Error sending feedback for userId = " + UserManager.getInstance().getOwnUserId() +
                            " feedback text = " + feedbackField.getText().toString());
                }
            }
        };

        String version;
        // Any exception from the package lookup falls back to the text "N/A" rather than failing
        // the send.
        try {
            version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception ignored) {
            Log.d("SendFeedbackActivity", "Cannot find version code");
            version = "N/A";
        }

        // For example "(ANDROID) (v42) FEEDBACK - <maker> <model> - OS version: 23: <text>".
        final String message = "(ANDROID) (v" + version + ") " + DEVICE_INFO + ": " +
                feedbackField.getText().toString();

        // Both branches pass the same second and third arguments; only the deletion branch adds a
        // label to the tracking event.
        if (afterDeleteAccount) {
            UserManager.sendContactReport(message, String.valueOf(2), null, callback);
            TrackingManager.getInstance().logEvent("SecondaryUI", "Send Feedback",
                    "After delete account");
        } else {
            UserManager.sendUserFeedback(UserManager.getInstance().getOwnUserId(), message,
                    String.valueOf(2), null, callback);
            TrackingManager.getInstance().logEvent("SecondaryUI", "Send Feedback");
        }
    }

    @Override
    public void onBackPressed() {
        if (afterDeleteAccount) {
            NavigationManager.getInstance().logout();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_send_feedback);

        this.feedbackField = (EditText) this.findViewById(R.id.send_feedback_field);
        this.charsLeftView = (TextView) this.findViewById(R.id.send_feedback_chars_left);
        this.submitButton = (Button) this.findViewById(R.id.send_feedback_button);
        this.submitSpinner = this.findViewById(R.id.submit_form_spinner);
        this.closeButton = this.findViewById(R.id.close_dialog_button);

        // Must be read before setupListeners and sendFeedback use it.
        this.afterDeleteAccount = this.getIntent().getBooleanExtra("after_user_delete_account", false);

        this.setupListeners();
    }

    @Override
    public void onDestroy() {
        // The watcher is removed before the field is nulled so no text event reaches a
        // half-cleared activity.
        if ((this.feedbackField != null) && (this.textWatcher != null)) {
            this.feedbackField.removeTextChangedListener(this.textWatcher);
            this.feedbackField = null;
            this.textWatcher = null;
        }
        this.charsLeftView = null;
        this.submitButton = null;
        this.submitSpinner = null;
        super.onDestroy();
    }

    /**
     * Expects all three views to be non-null, which holds between onCreate and onDestroy.
     */
    private void setLoading(boolean val) {
        this.submitSpinner.setVisibility(val ? View.VISIBLE : View.GONE);
        this.submitButton.setEnabled(!val);
        this.feedbackField.setEnabled(!val);
    }
}
