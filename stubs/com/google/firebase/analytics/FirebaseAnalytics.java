// Stand-in for Firebase Analytics (not served by any registry here): screens and events are
// written to the log under the tag "FirebaseAnalytics" while collection is enabled.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled) {
            Log.i("FirebaseAnalytics", "screen " + screenName + " user " + userId);
        }
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i("FirebaseAnalytics", "event " + name + " " + params + " user " + userId);
        }
    }
}
