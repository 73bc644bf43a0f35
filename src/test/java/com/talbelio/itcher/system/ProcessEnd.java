package com.talbelio.itcher.system;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Ends the "process" where the crash library kills it, by throwing ProcessEnd.Killed before the
 * library's System.exit, which would end the test JVM.
 */
@Implements(Process.class)
public class ProcessEnd extends ShadowProcess {

    static final class Killed extends RuntimeException {
    }

    @Implementation
    protected static void killProcess(int pid) {
        throw new Killed();
    }
}
