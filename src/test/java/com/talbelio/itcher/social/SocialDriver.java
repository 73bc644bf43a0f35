package com.talbelio.itcher.social;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;

import java.util.concurrent.Callable;

/** Small steps the social tests share: start as the seed tester, open drawer items, find and tap views. */
final class SocialDriver {

    static final String OWN_ID = "104";

    private SocialDriver() {
    }

    /** The app started as the seed tester; returns the first screen. */
    static Activity start() {
        return AppDriver.startLoggedIn("tester@example.com", "secret123");
    }

    /** Taps a side drawer item and returns the screen the app opens. */
    static Activity openMenuItem(Activity activity, int itemId) {
        NavigationView menu = (NavigationView) activity.findViewById(R.id.side_menu);
        menu.getMenu().performIdentifierAction(itemId, 0);
        return AppDriver.followStartedActivity();
    }

    /** The first visible view under root showing exactly this text, or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a visible view under the activity shows the text, and returns it. */
    static View awaitText(Activity activity, String text) {
        return awaitText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until a visible view under root shows the text, and returns it. */
    static View awaitText(final View root, final String text) {
        final View[] found = new View[1];
        try {
            AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pass(20);
                layOut(root);
                found[0] = withText(root, text);
                return found[0] != null;
            }
            });
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; shown: " + AppDriver.visibleTexts(root));
        }
        return found[0];
    }

    /** Waits until the dialog fragment with this tag shows, and returns its view. */
    static View awaitDialog(final AppCompatActivity activity, final String tag) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                return fragment != null && fragment.getView() != null;
            }
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The nearest ancestor of the view (or the view) that holds a view with this id. */
    static View near(View view, int id) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
        return null;
    }

    /** Lays the view out on a phone-sized screen, as a frame would. */
    static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Lets the clock run, so that layout frames and timers come due. */
    static void pass(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Taps the view, or its nearest ancestor that takes taps, then lets the app run. */
    /** Calls the back end directly (GET, or POST with form fields name, value, ...) and returns its reply. */
    static String call(String path, String... form) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL(AppDriver.backEnd().getEndpoint() + path).openConnection();
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < form.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                            .append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            }
            java.util.Scanner scanner = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a public list of the tester's in the back end, holding one product; returns its id. */
    static String makeList(String name, String productId) {
        try {
            String id = new com.fasterxml.jackson.databind.ObjectMapper().readTree(call("/api/create/user_product_list",
                    "user_id", OWN_ID, "user_product_list_type_name", name, "privacy_setting_id", "1"))
                    .get(0).get("user_product_list_id").asText();
            call("/api/update/user_product_list_product", "user_id", OWN_ID, "user_product_list_id", id, "product_id", productId);
            return id;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The tester's list of this name as the back end holds it, or null. */
    static com.fasterxml.jackson.databind.JsonNode ownList(String name) {
        try {
            for (com.fasterxml.jackson.databind.JsonNode list : new com.fasterxml.jackson.databind.ObjectMapper()
                    .readTree(call("/api/get/user_product_list_by_user/104/-1"))) {
                if (name.equals(list.get("user_product_list_type_name").asText())) {
                    return list;
                }
            }
            return null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A picture file, as a gallery would hand it over: a PNG that the back end draws. */
    static android.net.Uri pictureFile() {
        try {
            java.io.File file = java.io.File.createTempFile("avatar", ".png");
            file.deleteOnExit();
            try (java.io.InputStream in = new java.net.URL(AppDriver.backEnd().getEndpoint() + "/img/avatar.png").openStream()) {
                java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            return android.net.Uri.fromFile(file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static void tap(View view) {
        View target = view;
        while (!target.hasOnClickListeners() && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }
}
