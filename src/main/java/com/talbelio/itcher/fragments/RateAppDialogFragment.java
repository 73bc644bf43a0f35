/*
 * Decides whether to ask the user to rate the app, shows that prompt, and records the user's
 * answers in encrypted preferences kept in the private "itcher_preferences" file. showIfEligible
 * calls shouldShowPrompt, which also counts launches and stores the first-run time, then posts the
 * dialog to the main thread one minute later. Showing the dialog goes through recordPromptRequest,
 * which counts requests and stores the prompt time. Four requests, a "no thanks" tap or an attempt
 * to open the store each set DoNotShowPromptAgain, which makes later checks return false at once.
 * Every helper gets the host activity from NavigationManager; on an IllegalStateException it logs
 * and skips its step.
 */
package com.talbelio.itcher.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.utils.EncryptedPreferences;

import java.util.Date;

public class RateAppDialogFragment extends DialogFragment {
    public static RateAppDialogFragment newInstance() {
        return new RateAppDialogFragment();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Actions

    private void openAppStorePage() {
        // Tries the market scheme first. If no activity handles it, the web store page is opened
        // with FLAG_ACTIVITY_NEW_TASK, and if that fails too an error toast is shown.
        Uri uri = Uri.parse("market://details?id=com.talbelio.itcher");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.talbelio.itcher"));
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e2) {
                try {
                    NavigationManager.getInstance().showShortToastById(com.talbelio.itcher.R.string.error_cannot_open_market);
                } catch (IllegalStateException es) {
                    Log.d("RateApp", "Cannot show toast due to uninitialized managers");
                }
            }
        }
        // Runs whatever the outcome above, so even a failed attempt to open the store stops future
        // prompts.
        setNoDisplayFlag();
    }

    private static void setNoDisplayFlag() {
        try {
            Activity activity = NavigationManager.getInstance().getActivity();
            // Each helper builds its own wrapper over the same "itcher_preferences" file, which is
            // where shouldShowPrompt reads this flag.
            EncryptedPreferences preferences = new EncryptedPreferences(activity.getApplicationContext(), activity.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
            EncryptedPreferences.EncryptedEditor editor = preferences.edit();
            editor.putBoolean("DoNotShowPromptAgain", true);
            editor.commit();
        } catch (IllegalStateException s) {
            Log.d("RateApp", "Cannot set no display flag due to uninitialized managers");
        }
    }

    private static void setFirstInstallationTime() {
        try {
            Activity activity = NavigationManager.getInstance().getActivity();
            EncryptedPreferences preferences = new EncryptedPreferences(activity.getApplicationContext(), activity.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
            EncryptedPreferences.EncryptedEditor editor = preferences.edit();
            // Milliseconds since the epoch; shouldShowPrompt compares this value against now minus
            // one week.
            editor.putLong("FirstInstallationTime", new Date().getTime());
            editor.commit();
        } catch (IllegalStateException s) {
            Log.d("RateApp", "Cannot set first installation time due to uninitialized managers");
        }
    }

    public static void showIfEligible() {
        // Eligibility is checked now, and that check bumps the launch counter even if the dialog
        // is never shown.
        if (shouldShowPrompt()) {
            Handler handler = new Handler(Looper.getMainLooper());

            // The host activity is read again when the delayed task runs. Only an
            // AppCompatActivity can host this support DialogFragment, and the request is counted
            // only in that case, just before show.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogFragment dialog = RateAppDialogFragment.newInstance();
                        if (NavigationManager.getInstance().getActivity() instanceof AppCompatActivity) {
                            RateAppDialogFragment.recordPromptRequest();
                            dialog.show(((AppCompatActivity) NavigationManager.getInstance().getActivity()).getSupportFragmentManager(), "RateApp");
                        }
                    } catch (IllegalStateException s) {
                        Log.d("RateApp", "Cannot show rate us dialog because NavigationManager is not instantiated");
                    }
                }
            }, 60 * 1000);
        }
    }

    private static boolean shouldShowPrompt() {
        try {
            Activity activity = NavigationManager.getInstance().getActivity();
            EncryptedPreferences preferences = new EncryptedPreferences(activity.getApplicationContext(), activity.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
            if (!preferences.getBoolean("DoNotShowPromptAgain", false)) {
                EncryptedPreferences.EncryptedEditor editor = preferences.edit();
                // Every check counts as a launch, including the first-ever one below.
                editor.putInt("LaunchesSoFar", preferences.getInt("LaunchesSoFar", 0) + 1);
                editor.commit();
                // On the first-ever check only the install time is stored and the prompt is
                // skipped, so the one-week wait starts here. For example, the first call leaves
                // LaunchesSoFar at 1 and returns false.
                if (!preferences.contains("FirstInstallationTime")) {
                    setFirstInstallationTime();
                    return false;
                }

                long firstInstallationTime = preferences.getLong("FirstInstallationTime", Long.MAX_VALUE);

                long oneWeek = 7 * 24 * 60 * 60 * 1000;
                boolean enoughDaysSinceInstallation = new Date().getTime() - oneWeek >= firstInstallationTime;
                // The count must be strictly more than three, so the fourth counted launch is the
                // earliest that passes.
                boolean enoughLaunches = preferences.getInt("LaunchesSoFar", 0) > 3;
                // When no LastPromptTime is stored, the Long.MIN_VALUE default makes this true, so
                // a user who was never prompted passes.
                boolean enoughTimeSinceLastPrompt = new Date().getTime() - oneWeek >= preferences.getLong("LastPromptTime", Long.MIN_VALUE);
                boolean enoughLovedContent = RatingManager.getInstance().hasLovedCategory();
                // Four or more requests block the prompt, the same threshold at which
                // recordPromptRequest sets the no-display flag.
                boolean enoughRequestsAlready = preferences.getInt("RequestsSoFar", 0) >= 4;
                boolean enoughCrashesHappened = preferences.getInt("CrashesSoFar", 0) > 0;

                // All six conditions must hold. For example, an install eight days old with five
                // launches and a loved category still gives false after a single recorded crash.
                return enoughDaysSinceInstallation && enoughLaunches && enoughTimeSinceLastPrompt && enoughLovedContent && !enoughRequestsAlready && !enoughCrashesHappened;
            }
        } catch (IllegalStateException s) {
        }
        return false;
    }

    /**
     * Called right before the dialog is shown. On the fourth request newRequests is 4, so the
     * no-display flag is set; LastPromptTime is still written afterwards.
     */
    private static void recordPromptRequest() {
        try {
            Activity activity = NavigationManager.getInstance().getActivity();
            EncryptedPreferences preferences = new EncryptedPreferences(activity.getApplicationContext(), activity.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
            int oldRequests = preferences.getInt("RequestsSoFar", 0);
            int newRequests = oldRequests + 1;

            EncryptedPreferences.EncryptedEditor editor = preferences.edit();
            editor.putInt("RequestsSoFar", newRequests);
            editor.commit();

            if (newRequests >= 4) {
                setNoDisplayFlag();
            }

            editor = preferences.edit();
            editor.putLong("LastPromptTime", new Date().getTime());
            editor.commit();
        } catch (IllegalStateException s) {
            Log.d("RateApp", "Cannot set first installation time due to uninitialized managers");
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, com.talbelio.itcher.R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View ret = inflater.inflate(com.talbelio.itcher.R.layout.fragment_rate_app, container);
        // "No thanks" stops future prompts. "Not now" only dismisses, so the user can be asked
        // again a week after LastPromptTime. "Rate now" opens the store, which also sets the flag,
        // and then dismisses.
        ret.findViewById(com.talbelio.itcher.R.id.rate_app_no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateAppDialogFragment.setNoDisplayFlag();
                RateAppDialogFragment.this.dismiss();
            }
        });
        ret.findViewById(com.talbelio.itcher.R.id.rate_app_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateAppDialogFragment.this.dismiss();
            }
        });
        ret.findViewById(com.talbelio.itcher.R.id.rate_app_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateAppDialogFragment.this.openAppStorePage();
                RateAppDialogFragment.this.dismiss();
            }
        });
        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
