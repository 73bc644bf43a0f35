/*
 * Shows an update prompt when the installed app is older than the minimum the server allows.
 * checkUpdate fetches the supported Android config, compares it with this package's version code,
 * or with its dotted version name when there is no code to compare, and shows the dialog through
 * NavigationManager's current activity. The end-of-support date and version name pass into the
 * dialog through its argument bundle, which onCreate reads before onCreateView picks one of two
 * layouts. The caller's listener gets onResult once per check and onDismissed when the dialog
 * closes.
 */
package com.talbelio.itcher.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.models.config.AppConfig;
import com.talbelio.itcher.models.config.SupportedAppConfigs;
import com.talbelio.itcher.network.ApiClients;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateAppDialog extends DialogFragment {

    /**
     * Set only when the installed version is at the minimum and its support-end date is still
     * ahead. When null, the version is already unsupported, so "not now" is hidden and the
     * listener is told unsupported.
     */
    private Date supportEnd;

    private String versionName;
    /**
     * Kept only in this field, not in the arguments, so a dialog recreated by the system has no
     * listener and its dismiss reports nothing.
     */
    private UpdateResultListener listener;

    public interface UpdateResultListener {
        void onResult(boolean updateNeeded, boolean unsupported);
        void onDismissed(boolean unsupported);
    }

    public UpdateAppDialog() {}

    public static UpdateAppDialog newInstance() {
        UpdateAppDialog fragment = new UpdateAppDialog();
        return fragment;
    }

    /**
     * Tries the market URI first, then the web store page, then a toast. Each fallback runs only
     * when the step before it has no activity to handle the intent.
     */
    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=com.talbelio.itcher");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Google Play app is not installed, open the store link instead
            try {
                // Runs when nothing handles the market scheme. FLAG_ACTIVITY_NEW_TASK starts the
                // page in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.talbelio.itcher"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                try {
                    // NavigationManager.getInstance may throw IllegalStateException, which the
                    // catch below turns into a log line.
                    NavigationManager.getInstance().showShortToastById(R.string.error_cannot_open_market);
                } catch (IllegalStateException ee) {
                    Log.d("UpdateApp", "Cannot show toast due to uninitialized managers");
                }
            }
        }
    }

    /**
     * Both buttons close through here. The listener is cleared after it is notified, so a second
     * dismiss does not report twice.
     */
    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onDismissed(supportEnd == null);
            listener = null;
        }
        super.dismiss();
    }

    /**
     * Reads the values that setSupportInfo stored. Without arguments both stay null and the
     * unsupported layout is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);
        if (getArguments() != null) {
            supportEnd = (Date) getArguments().getSerializable("supportEnd");
            versionName = getArguments().getString("versionName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_update_app, container);

        v.findViewById(R.id.update_app_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        v.findViewById(R.id.update_app_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener hears onDismissed before the store is
                // opened.
                dismiss();
                openMarket();
            }
        });

        // Grace period layout: for example, a support end one week away is shown with the version
        // name, formatted by the default-locale date-time format, and both buttons stay available.
        if (supportEnd != null) {
            DateFormat df = SimpleDateFormat.getDateTimeInstance();

            TextView tv = (TextView) v.findViewById(R.id.version_support_text);
            tv.setText(String.format(getResources().getString(R.string.support_for_will_terminate), versionName, df.format(supportEnd)));

            tv = (TextView) v.findViewById(R.id.upgrade_app_text);
            tv.setText(R.string.label_please_upgrade);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout while leaving only
            // "update now" to press.
            View view = v.findViewById(R.id.update_app_not_now);
            view.setVisibility(View.INVISIBLE);

            TextView tv = (TextView) v.findViewById(R.id.version_support_text);
            tv.setText(String.format(getResources().getString(R.string.label_unfortunately_dont_support), versionName));

            tv = (TextView) v.findViewById(R.id.upgrade_app_text);
            tv.setText(R.string.label_upgrade_to_continue);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Asynchronous. The listener is called from the Retrofit callback, not before this method
     * returns.
     */
    public static void checkUpdate(final Context context, final UpdateResultListener listener) {
        ApiClients.getMainApi().getSupportedConfig(new Callback<SupportedAppConfigs>() {
            @Override
            public void success(SupportedAppConfigs supportedAppConfigs, Response response) {
                boolean updateNeeded = false;
                Date supportEnd = null;
                String versionName = null;

                // With a null body no dialog is shown, and onResult below reports updateNeeded
                // false and unsupported true.
                if (supportedAppConfigs != null) {
                    AppConfig config = supportedAppConfigs.getAndroidConfig();

                    Date now = new Date();

                    //getting the package info of the app in device

                    Integer versionNumber = null;
                    // Any failure here leaves both versionNumber and versionName null, so neither
                    // comparison runs and no update is flagged.
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        versionNumber = packageInfo.versionCode;
                        versionName = packageInfo.versionName;
                    } catch (Exception e) {
                        Log.d("UpdateApp", "Cannot find version code");
                    }

                    // check whether updating the app is needed
                    if (versionNumber != null && config.getMinimumVersionCode() != null) {

                        // The version-code check wins whenever the server sends a minimum code.
                        // Example: installed 41 against minimum 42 needs an update with no grace
                        // period; installed 42 against minimum 42 needs one only if the server
                        // sets a support-end date.
                        if (versionNumber < config.getMinimumVersionCode()) {
                            updateNeeded = true;
                        } else if (versionNumber.intValue() == config.getMinimumVersionCode().intValue()) {

                            // At exactly the minimum, a support-end date forces the prompt. A date
                            // still in the future becomes supportEnd, so the user may postpone; a
                            // past date leaves supportEnd null, so the version counts as
                            // unsupported.
                            if (config.getMinVersionSupportEnd() != null) {
                                updateNeeded = true;
                                if (config.getMinVersionSupportEnd().after(now)) {
                                    supportEnd = config.getMinVersionSupportEnd();
                                }
                            }
                        }
                    } else if (versionName != null && config.getMinimumSupportedMajor() != null){

                        // Expects a "major.minor.revision" name. Example: "2.3.1" against a
                        // minimum of 2.4.0 needs an update on the minor part; "2.4.0" against
                        // 2.4.0 falls to the support-end case below.
                        String[] versionParts = versionName.split("\\.");
                        int major = Integer.parseInt(versionParts[0]);
                        int minor = Integer.parseInt(versionParts[1]);
                        int revision = Integer.parseInt(versionParts[2]);

                        if (major < config.getMinimumSupportedMajor()) {
                            updateNeeded = true;
                        } else if (major == config.getMinimumSupportedMajor() && minor < config.getMinimumSupportedMinor()) {
                            updateNeeded = true;
                        } else if (major == config.getMinimumSupportedMajor() && minor == config.getMinimumSupportedMinor() && revision < config.getMinimumSupportedRevision()) {
                            updateNeeded = true;
                        } else if (major == config.getMinimumSupportedMajor() && minor == config.getMinimumSupportedMinor() && revision == config.getMinimumSupportedRevision()) {
                            if (config.getMinVersionSupportEnd() != null) {
                                updateNeeded = true;
                                if (config.getMinVersionSupportEnd().after(now)) {
                                    supportEnd = config.getMinVersionSupportEnd();
                                }
                            }
                        }
                    }

                    // setCancelable(false) means only the dialog's own buttons can close it.
                    if (updateNeeded) {
                        UpdateAppDialog dialog;
                        try {

                            dialog = UpdateAppDialog.newInstance();
                            dialog.setSupportInfo(supportEnd, versionName);
                            dialog.setListener(listener);
                            dialog.setCancelable(false);
                            // With any other kind of activity nothing is shown, but onResult below
                            // is still called.
                            if (NavigationManager.getInstance().getActivity() instanceof AppCompatActivity) {
                                dialog.show(((AppCompatActivity) NavigationManager.getInstance().getActivity()).getSupportFragmentManager(), "UpdateApp");
                            }

                        } catch (IllegalStateException e) {
                            Log.d("UpdateApp", "Cannot show update dialog because NavigationManager is not instantiated");
                        }
                    }
                }

                // Called after the dialog is requested, so onResult usually comes before
                // onDismissed. Unsupported is true whenever supportEnd is null, including when no
                // update is needed, so it only has meaning together with updateNeeded.
                listener.onResult(updateNeeded, supportEnd == null);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("UpdateApp", "Cannot fetch minimum app requirements, skip UpdateAppDialog check");
                // A failed config fetch lets the app carry on as up to date.
                listener.onResult(false, false);
            }
        });
    }

    /**
     * Must run before show. Kept in the arguments, so a recreated dialog reads them back in
     * onCreate.
     */
    private void setSupportInfo(Date supportEnd, String versionName) {
        // Replaces any arguments already set on this fragment.
        Bundle args = new Bundle();
        args.putSerializable("supportEnd", supportEnd);
        args.putString("versionName", versionName);
        setArguments(args);
    }

    private void setListener(UpdateResultListener listener) {
        this.listener = listener;
    }
}
