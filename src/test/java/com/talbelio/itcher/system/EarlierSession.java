package com.talbelio.itcher.system;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talbelio.itcher.managers.UserManager;

/**
 * The app's managers are static, so a user logged in by an earlier test in this JVM stays known.
 * Lets the calls that session left running answer, then forgets its user, as a fresh process.
 */
final class EarlierSession {

    private EarlierSession() {
    }

    static void forget() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        UserManager.clearInstance();
    }
}
