/*
 * Sets up process-wide services in onCreate, once per process start and before any activity is
 * created: Firebase, a listener that logs the remote-configuration fetch result, crash screen
 * handling, and a replacement default font. The steps run in that order on the main thread.
 */
package com.talbelio.itcher;

import android.app.Application;
import android.util.Log;

import com.talbelio.itcher.activities.ItcherCrashActivity;
import com.talbelio.itcher.activities.SplashActivity;
import com.talbelio.itcher.managers.SplitTestingManager;
import com.talbelio.itcher.utils.FontUtils;

public class ItcherApplication extends Application {

    private void initFonts() {
        // Replace the sans-serif font with Sinkin Sans
        FontUtils.setDefaultFont(this, "sans-serif", "fonts/SinkinSans-300Light.ttf");
    }

    /**
     * Passes the two activity classes and false to CustomActivityOnCrash before install(this)
     * receives the application.
     */
    private void initCrashReporting() {
        cat.ereza.customactivityoncrash.CustomActivityOnCrash.setRestartActivityClass(SplashActivity.class);
        cat.ereza.customactivityoncrash.CustomActivityOnCrash.setErrorActivityClass(ItcherCrashActivity.class);
        cat.ereza.customactivityoncrash.CustomActivityOnCrash.setShowErrorDetails(false);
        cat.ereza.customactivityoncrash.CustomActivityOnCrash.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase is initialized before the split-testing listener is registered. The callback
        // only logs the success flag; a failed fetch is not retried here.
        com.google.firebase.FirebaseApp.initializeApp(getApplicationContext());
        SplitTestingManager.addListener(getApplicationContext(), new SplitTestingManager.FetchListener() {
            @Override
            public void onFetchComplete(boolean success) {
                Log.d(ItcherApplication.class.getSimpleName(), "SplitTestingManager fetched the remote configuration correctly: " + success);
            }
        });
        initCrashReporting();
        initFonts();
    }
}
