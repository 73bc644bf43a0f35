/*
 * Crash screen for CustomActivityOnCrash: it reads the error details from its intent. On first
 * creation only, it counts the crash in encrypted preferences, uploads a report through the main
 * API and logs it to TrackingManager. The report subject combines the app version code, a device
 * header and an identifier hashed from the trace without its date line, so repeats of one crash
 * share an id. A restart button relaunches the app at SplashActivity. A details button either
 * opens a copyable dialog or is hidden, depending on the library's setting.
 */
package com.talbelio.itcher.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.models.user.UserFeedbackResult;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.utils.EncryptedPreferences;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ItcherCrashActivity extends AppCompatActivity {

    /**
     * Built once when the class loads, from the device maker, model and SDK level, for example
     * "CRASH - <maker> <model> - OS version: 23".
     */
    public static final String crashHeader = "CRASH - " +  Build.MANUFACTURER + " " + Build.MODEL + " - OS version: " + Build.VERSION.SDK_INT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_itcher_crash);

        final String stackTraceString = CustomActivityOnCrash.getAllErrorDetailsFromIntent((Context) ItcherCrashActivity.this, getIntent());

        EncryptedPreferences prefs = new EncryptedPreferences(
                getApplicationContext(),
                getSharedPreferences(
                        "itcher_preferences",
                        Context.MODE_PRIVATE
                )
        );

        EncryptedPreferences.Editor edit = prefs.edit();

        // savedInstanceState is null only on first creation, so a rotation or other recreation
        // does not count, send or log the same crash again.
        if (savedInstanceState == null) {
            int lastCrashCount = prefs.getInt("CrashesSoFar", 0);
            // Pre-increment stores one more than the saved count, which starts from 0 when absent.
            edit.putInt("CrashesSoFar", ++lastCrashCount);
            edit.commit();

            sendCrashReport(stackTraceString);
            logCrash(stackTraceString);
        }


        // prepare button click listener
        Button restartButton = (Button)findViewById(R.id.restart_button);
        if(restartButton != null) {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The library restarts the app with this intent, so the app comes back through
                    // SplashActivity.
                    Intent newIntent = new Intent(ItcherCrashActivity.this, SplashActivity.class);
                    CustomActivityOnCrash.restartApplicationWithIntent(ItcherCrashActivity.this, newIntent);
                }
            });
        }

        // See if we show more info for the developer
        Button moreInfoButton = (Button)findViewById(R.id.customactivityoncrash_error_activity_more_info_button);
        if(moreInfoButton != null) {
            // Details are offered only when the library is set to show them; otherwise the button
            // is hidden.
            if (CustomActivityOnCrash.isShowErrorDetails()) {
                moreInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog.Builder moreInfoDialogBuilder = new AlertDialog.Builder(ItcherCrashActivity.this, R.style.ItcherInfoDialog);
                        //we get the error details from the intent
                        moreInfoDialogBuilder.setTitle(R.string.customactivityoncrash_error_activity_error_details_title);
                        moreInfoDialogBuilder.setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent((Context) ItcherCrashActivity.this, getIntent()));
                        //Allowing the user to copy the error
                        moreInfoDialogBuilder.setPositiveButton(R.string.customactivityoncrash_error_activity_error_details_close, null);
                        moreInfoDialogBuilder.setNeutralButton(R.string.customactivityoncrash_error_activity_error_details_copy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                copyErrorToClipboard();
                                Toast.makeText(ItcherCrashActivity.this, R.string.customactivityoncrash_error_activity_error_details_copied, Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Show the dialog and size its message text
                        final TextView textView = ((TextView)moreInfoDialogBuilder.show().findViewById(android.R.id.message));
                        // The message view exists only after show(). getDimension returns pixels,
                        // so the size is set in COMPLEX_UNIT_PX to avoid scaling it twice.
                        if( textView != null) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size));
                        }
                    }
                });
            } else {
                moreInfoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * replaceFirst removes text from the first "Current date:" to the end of that line, because
     * "." does not match line breaks. If a date was removed, the rest is MD5-hashed into 32
     * lowercase hex digits, so the same crash on different days gets the same id. With no date
     * line or a hashing error, it falls back to today's short date.
     */
    private String crashIdentifier(final String logMessage) {
        final String strippedMessage = logMessage.replaceFirst("Current date:.*","");

        if(!strippedMessage.equals(logMessage)) {
            try {
                // Create MD5 Hash
                MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                digest.update(strippedMessage.getBytes());
                byte messageDigest[] = digest.digest();

                // Create Hex String
                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest) {
                    // Masking with 0xFF turns the signed byte into 0–255 before formatting. For
                    // example, byte -1 becomes 255 and prints as ff, and 10 prints as 0a because
                    // of %02x.
                    hexString.append(String.format("%02x", 0xFF & aMessageDigest));
                }
                return hexString.toString();
            } catch (Exception ignored) {}
        }

        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
    }

    /**
     * If TrackingManager is not initialized, the IllegalStateException leads to one init with the
     * application and a single retry.
     */
    private void logCrash(String crashReport) {
        try {
            TrackingManager.getInstance().logScreen(crashReport);
        }
        catch (IllegalStateException ise) {
            TrackingManager.init(getApplication(), true);
            TrackingManager.getInstance().logScreen(crashReport);
        }
    }

    private void sendCrashReport(String stackTraceString) {
        // NO_WRAP keeps the Base64 trace on one line without line terminators.
        final String base64String = Base64.encodeToString(stackTraceString.getBytes(),Base64.NO_WRAP);

        final EncryptedPreferences prefs = new EncryptedPreferences(
                this,
                getSharedPreferences(
                        "itcher_preferences",
                        Context.MODE_PRIVATE
                )
        );

        // The report name is always "0", and the version stays "N/A" when the package lookup
        // fails.
        String reportName = String.valueOf(0);
        String version = "N/A";
        try {
            version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        }catch(Exception e ) { Log.d("ItcherCrashActivity","Cannot find version code"); }
        // Falls back to a fixed id when no own user id is stored.
        final String userId = prefs.getString("preferences_own_user_id", "6108947");

        // The subject reads "(ANDROID) (v<versionCode>) ", then crashHeader, then "
        // [ID:<crashIdentifier>]"; nothing is done with either callback outcome.
        ApiClients.getMainApi().sendContactReport(userId, reportName, "(ANDROID) (v"+ version +") " + crashHeader + " [ID:" + crashIdentifier(stackTraceString) +"]", base64String, new Callback<UserFeedbackResult>() {
            @Override
            public void success(UserFeedbackResult result, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void copyErrorToClipboard() {
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent((Context) this, getIntent());
        //Copying the error to the clipboard
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            android.content.ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label), errorInformation);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(errorInformation);
        }
    }
}
