/*
 * Makes the install referrer API answer under Robolectric. install() registers the store package
 * and its referrer service, gives that service an intent filter for the bind action, and tells the
 * shadow application to hand a new instance of this class to any bindService for that intent. The
 * app's client then calls getInstallReferrer, which returns the referrer given to install along
 * with fixed timestamps. install must run before the app binds, or the bind finds no service.
 */
package com.talbelio.itcher.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * The device's part in the install referrer API: a Play Store package with its referrer service,
 * answering the given referrer to the app's InstallReferrerClient.
 */
final class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {

    private static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final ComponentName SERVICE =
            new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private final String referrer;

    private PlayStoreReferrerService(String referrer) {
        this.referrer = referrer;
    }

    static void install(Application application, String referrer) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = SERVICE.getPackageName();
        playStore.versionCode = 80837300;
        // The package, the service and the filter are each registered, so that the package manager
        // can find the service component for the bind action.
        shadowOf(application.getPackageManager()).installPackage(playStore);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(application.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(ACTION));
        // Binding an intent with this action and component returns this instance as the service's
        // binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(SERVICE), SERVICE, new PlayStoreReferrerService(referrer));
    }

    @Override
    public Bundle getInstallReferrer(Bundle request) {
        Bundle details = new Bundle();
        // Each call returns the same referrer, whatever the request holds.
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", 1700000000L);
        details.putLong("install_begin_timestamp_seconds", 1700000060L);
        return details;
    }
}
