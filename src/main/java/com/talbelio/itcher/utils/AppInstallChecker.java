/*
 * Reports whether a package is installed by asking the PackageManager for its info.
 */
package com.talbelio.itcher.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallChecker {

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flags 0 ask for no extra info; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
