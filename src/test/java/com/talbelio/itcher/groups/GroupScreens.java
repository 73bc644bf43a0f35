package com.talbelio.itcher.groups;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.network.ApiClients;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Steps shared by the group tests: the hub reached from the side menu, dialogs, taps and back-end reads. */
public final class GroupScreens {

    private GroupScreens() {
    }

    /** Logs the tester in and opens the shared-recommendations hub from the side menu. */
    public static SharedRecommendationsActivity openHub() {
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        NavigationManager.getInstance().navigateToMenuItem(R.id.side_menu_shared_recommendations);
        final SharedRecommendationsActivity hub = (SharedRecommendationsActivity) AppDriver.followStartedActivity();
        showing(hub, hub.getString(R.string.label_couples));
        return hub;
    }

    /**
     * Waits until a visible view of the activity (or of one of its dialogs) shows the text; the
     * clock runs meanwhile, for the app's delayed steps.
     */
    static View showing(final FragmentActivity activity, final String text) {
        final View[] found = new View[1];
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pass(20);
                found[0] = find(activity, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static void tap(FragmentActivity activity, String text) {
        showing(activity, text).performClick();
        AppDriver.await(() -> true);
    }

    /** The first visible view showing exactly the text, in the activity or its dialogs, or null. */
    static View find(FragmentActivity activity, String text) {
        View inDialogs = findInDialogs(activity.getSupportFragmentManager(), text);
        return inDialogs != null ? inDialogs : find(activity.getWindow().getDecorView(), text);
    }

    private static View findInDialogs(FragmentManager manager, String text) {
        for (int i = manager.getFragments().size() - 1; i >= 0; i--) {
            Fragment fragment = manager.getFragments().get(i);
            View found = findInDialogs(fragment.getChildFragmentManager(), text);
            if (found == null && fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                found = find(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment under that tag, in the activity or nested in any of its fragments, or null. */
    static Fragment fragment(FragmentActivity activity, String tag) {
        return fragment(activity.getSupportFragmentManager(), tag);
    }

    private static Fragment fragment(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = fragment(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }

    /** Taps the card or row that holds the text. */
    public static void tapRow(FragmentActivity activity, String text) {
        View view = showing(activity, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.await(() -> true);
    }

    /** Types into a field as the keyboard would, then lets the clock run past the app's debounce. */
    static void type(EditText field, String text) {
        field.setText(text);
        pass(700);
    }

    /** Lets the clock run, for timers such as the search debounce. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the steps with the network down: every request the app sends times out at once. */
    static void offline(Runnable steps) {
        ApiClients.getMainApi(); // loaded first, as it sets the app's cookie handler
        CookieHandler online = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                throw new SocketTimeoutException("network down");
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            steps.run();
        } finally {
            CookieHandler.setDefault(online);
        }
    }

    /**
     * Once the back end has received the call (the main looper is not run meanwhile), runs the
     * steps while it holds its answers: the stand-in answers under its lock, so the calls the
     * app sends during the steps are answered after them.
     */
    static void whileTheBackEndWaits(String call, Runnable steps) {
        for (int i = 0; AppDriver.backEnd().requestLog().stream().noneMatch(r -> r.startsWith(call)); i++) {
            if (i == 1500) {
                throw new AssertionError("not received: " + call);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        synchronized (AppDriver.backEnd()) {
            steps.run();
        }
    }

    /** Reads what the back end holds, as the app would ask for it. */
    public static JsonNode get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backEnd().getEndpoint() + path).openConnection();
            return new ObjectMapper().readTree(connection.getInputStream());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a form to the back end as another user's phone would. */
    public static JsonNode post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.backEnd().getEndpoint() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new ObjectMapper().readTree(connection.getInputStream());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
