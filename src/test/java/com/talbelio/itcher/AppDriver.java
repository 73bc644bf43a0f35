package com.talbelio.itcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.ItcherBackEndServer;

/**
 * Drives the app as a phone would under Robolectric: one back-end stand-in per JVM (the app reads
 * its endpoint once), activities started from the intents the app itself sends, and waits that
 * idle the main looper while Retrofit's calls run.
 */
public final class AppDriver {

    private static ItcherBackEndServer server;

    private AppDriver() {
    }

    /** The back-end stand-in, started on first use; the app is pointed at it. */
    public static synchronized ItcherBackEndServer backEnd() {
        if (server == null) {
            server = ItcherBackEndServer.start(0);
            System.setProperty("itcher.endpoint", server.getEndpoint());
        }
        return server;
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        backEnd();
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** Starts the activity that the app last asked for, with the app's own intent. */
    @SuppressWarnings("unchecked")
    public static Activity followStartedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app as a returning e-mail user: the credentials are stored as the log-in screen
     * stores them, the launcher runs, the splash screen logs in on its own and the session start
     * opens the first screen, which is returned.
     */
    public static Activity startLoggedIn(String email, String password) {
        backEnd();
        android.content.Context context = RuntimeEnvironment.getApplication();
        new com.talbelio.itcher.utils.EncryptedPreferences(context,
                context.getSharedPreferences("itcher_preferences", android.content.Context.MODE_PRIVATE)).edit()
                .putInt("login_method", 3)
                .putString("username", email)
                .putString("password", password)
                .commit();
        launch(com.talbelio.itcher.activities.InitActivity.class);
        followStartedActivity();
        final org.robolectric.shadows.ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = application.peekNextStartedActivity();
                return next[0] != null;
            }
        });
        return followStartedActivity();
    }

    /** Idles the main looper until the condition holds, for at most thirty seconds. */
    public static void await(Callable<Boolean> condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in time");
    }

    /**
     * Fails unless a person has room to see and tap the view: it is shown, and it and each view
     * around it are laid out wider and higher than 0 px (performClick and isShown() pass for a
     * view 0 px wide or high).
     */
    public static void assertHasRoom(View view) {
        assertTrue("not shown: " + view, view.isShown());
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue("no room for " + view + " in " + v, v.getWidth() > 0 && v.getHeight() > 0);
        }
    }

    /** The colour a person sees behind the view: the current state of its plain colour background. */
    public static int backgroundColor(View view, String message) {
        assertTrue(message, view.getBackground() != null && view.getBackground().getCurrent() instanceof ColorDrawable);
        return ((ColorDrawable) view.getBackground().getCurrent()).getColor();
    }

    /** The texts of the visible text views of a screen, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
