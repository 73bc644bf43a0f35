package com.talbelio.itcher.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.utils.EncryptedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Small steps a person takes on the start, log-in and sign-up screens. */
final class Screens {

    private Screens() {
    }

    static void type(Activity activity, int fieldId, String text) {
        AppDriver.assertHasRoom(activity.findViewById(fieldId));
        ((TextView) activity.findViewById(fieldId)).setText(text);
    }

    static void tap(Activity activity, int viewId) {
        AppDriver.assertHasRoom(activity.findViewById(viewId));
        activity.findViewById(viewId).performClick();
    }

    static boolean shown(Activity activity, int viewId) {
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /** Waits until the app asks for another screen and starts it from the app's own intent. */
    static Activity next() {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return AppDriver.followStartedActivity();
    }

    /**
     * Like next(), but the back end holds its answers until the new screen is laid out, as a
     * phone's first frame comes before a network's answer (the stand-in on this machine answers
     * within the activity's start, before Robolectric's first layout).
     */
    static Activity nextBeforeTheNetworkAnswers() {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        synchronized (AppDriver.backEnd()) {
            return AppDriver.followStartedActivity();
        }
    }

    /** Waits until a toast with the given text shows. */
    static void awaitToast(final String text) {
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** What the app keeps in its encrypted preferences under the key. */
    static EncryptedPreferences preferences() {
        Context context = RuntimeEnvironment.getApplication();
        return new EncryptedPreferences(context, context.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
    }
}
