package com.talbelio.itcher.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.InitActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Steps a user takes in the account screens: the drawer, the edit-profile dialog, taps, typing, log-in. */
final class AccountFlow {

    static final String EMAIL = "tester@example.com";
    static final String PASSWORD = "secret123";

    private AccountFlow() {
    }

    /** A fresh back end and the app started as the seed user; returns the first screen. */
    static Activity startAsTester() {
        AppDriver.backEnd().reset();
        return AppDriver.startLoggedIn(EMAIL, PASSWORD);
    }

    /** The launcher again, with what the app stored: the splash screen logs in on its own and opens the first screen. */
    static Activity restartApp() {
        AppDriver.launch(InitActivity.class);
        AppDriver.followStartedActivity();
        return awaitNextScreen();
    }

    static Activity fromDrawer(Activity screen, int menuItemId) {
        ((NavigationView) screen.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(menuItemId, 0);
        return AppDriver.followStartedActivity();
    }

    /** Drawer → own profile → "edit profile": returns the dialog's view once the user's details are in it. */
    static View openEditProfile(Activity screen) {
        final Activity profile = fromDrawer(screen, R.id.side_menu_own_profile);
        final View editButton = waitFor(profile.getWindow().getDecorView(), R.id.user_profile_widget_edit_profile_button);
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editButton.hasOnClickListeners();
            }
        });
        tap(editButton);
        final DialogFragment dialog = (DialogFragment) profile.getFragmentManager().findFragmentByTag("EditProfileFragment");
        assertNotNull("the edit-profile dialog is not shown", dialog);
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getView().findViewById(R.id.button_change_email).hasOnClickListeners();
            }
        });
        return dialog.getView();
    }

    /** Taps a view the user can see and use. */
    static void tap(View view) {
        AppDriver.assertHasRoom(view);
        assertTrue("not enabled: " + view, view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows \"" + text + "\"", view);
        tap(view);
    }

    static void type(View root, int fieldId, String text) {
        TextView field = (TextView) root.findViewById(fieldId);
        AppDriver.assertHasRoom(field);
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the view with the id is on screen (it may come with a server reply). */
    static View waitFor(final View root, final int id) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = root.findViewById(id);
                return view != null && view.isShown();
            }
        });
        return root.findViewById(id);
    }

    static void waitForText(final View root, final String text) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
    }

    /**
     * Waits for the app to start its next screen and starts it. (The app's toasts need the view of
     * a legacy text toast, which Robolectric's toasts don't have, so they never show here.)
     */
    static Activity awaitNextScreen() {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return AppDriver.followStartedActivity();
    }

    static void awaitFinishing(final Activity activity) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    static String errorOf(View root, int fieldId) {
        CharSequence error = ((TextView) root.findViewById(fieldId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * On the splash screen the logged-out user taps "Log in" and logs in with the address and
     * password; returns null when the log-in screen closes on success, else the error it shows.
     */
    static String logIn(Activity splash, String email, String password) {
        tapText(splash.getWindow().getDecorView(), splash.getString(R.string.action_log_in));
        final Activity login = AppDriver.followStartedActivity();
        final View root = login.getWindow().getDecorView();
        type(root, R.id.login_email, email);
        type(root, R.id.login_password, password);
        tap(root.findViewById(R.id.login_button));
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() || errorOf(root, R.id.login_password) != null;
            }
        });
        return login.isFinishing() ? null : errorOf(root, R.id.login_password);
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
