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
     * Passes the two activity classes and false to b.a.a.a_2 before i(this) receives the
     * application.
     */
    private void initCrashReporting() {
        b.a.a.a_2.d(SplashActivity.class);
        b.a.a.a_2.c(ItcherCrashActivity.class);
        b.a.a.a_2.b(false);
        b.a.a.a_2.i(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        c.d.b.a_2.a(getApplicationContext());
        SplitTestingManager.addListener(getApplicationContext(), new SplitTestingManager.FetchListener() {
            // Only logs the outcome; a failed fetch does not stop startup.
            @Override
            public void onConfigFetched(boolean success) {
                Log.d(ItcherApplication.class.getSimpleName(), "SplitTestingManager fetched the remote configuration correctly: " + success);
            }
        });
        // Runs after the split-testing listener is registered; fonts are replaced last.
        initCrashReporting();
        initFonts();
    }
}
