/*
 * Prompts a user without their own user details to register, as a frameless modal dialog with two
 * buttons. schedulePrompt posts a task to the main thread that runs 30 seconds later (postDelayed
 * takes milliseconds); at that time it checks the activity NavigationManager reports as current
 * and shows the dialog only on an AppCompatActivity that is not the splash screen. "Not now" just
 * closes the dialog, while "Register now" closes it and navigates to the splash screen.
 */
package com.talbelio.itcher.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.SplashActivity;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserManager;

public class PromptToRegisterFragment extends DialogFragment {
    public static PromptToRegisterFragment newInstance() {
        return new PromptToRegisterFragment();
    }

    /**
     * Schedule a prompt to register to be shown to a guest user after a short period of time.
     */
    public static void schedulePrompt() {
        // The handler is bound to the main looper, so the task runs on the UI thread even when
        // scheduled from another thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // NavigationManager.getInstance() throws IllegalStateException when it is
                // uninitialized; the prompt is then skipped with a log line.
                try {
                    DialogFragment promptDialog = PromptToRegisterFragment.newInstance();
                    Activity currentActivity = NavigationManager.getInstance().getActivity();
                    // Only show the prompt on an AppCompatActivity other than the splash screen
                    if ((currentActivity instanceof AppCompatActivity) && !UserManager.hasOwnUserDetails() &&
                            !(currentActivity instanceof SplashActivity)) {
                        promptDialog.show(((AppCompatActivity) NavigationManager.getInstance().getActivity()).getSupportFragmentManager(),
                                "PromptToRegister");
                    }
                } catch (IllegalStateException ex) {
                    Log.d("PromptToRegister", "Cannot prompt to register because NavigationManager is not instantiated");
                }
            }
        }, 30000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_prompt_to_register, container);

        View notNowButton = view.findViewById(R.id.register_not_now);
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptToRegisterFragment.this.dismiss();
            }
        });

        View registerNowButton = view.findViewById(R.id.register_now);
        registerNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigating, so it does not stay on top of the
                // splash screen.
                PromptToRegisterFragment.this.dismiss();
                NavigationManager.getInstance().goToSplash(getContext());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
