package com.talbelio.itcher.system;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talbelio.itcher.managers.UserManager;

/**
 * The app's managers are static, so a user logged in by an earlier test in this JVM stays known.
 * Lets the calls that session left running answer, however long they take, then forgets its
 * user, as a fresh process.
 */
final class EarlierSession {

    private EarlierSession() {
    }

    static void forget() {
        // Retrofit names a thread by its call while the call runs, and "Retrofit-Idle" after it.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (callRunning() || !shadowOf(Looper.getMainLooper()).isIdle());
        UserManager.clearInstance();
    }

    private static boolean callRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) {
                return true;
            }
        }
        return false;
    }
}
