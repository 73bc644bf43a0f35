/*
 * Checks that starting the app fetches and activates Remote Config and logs the result, and that a
 * listener added through SplitTestingManager.addListener is called back once per fetch. Each test
 * first runs the main looper with Robolectric, so that work already posted there has run before
 * anything is asserted.
 */
package com.talbelio.itcher.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talbelio.itcher.managers.SplitTestingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Remote Config is fetched and activated, and each waiting listener hears of it once. */
@RunWith(RobolectricTestRunner.class)
public class SplitTestingTest {

    /**
     * The Robolectric application, passed as the context of each addListener call.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void appStartFetchesTheConfiguration() {
        // Runs everything queued on the main looper, so the completion logged after app start has
        // happened before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ItcherApplication")) {
            // Only the end of the message is matched, and |= keeps the flag set once any item
            // under the tag matches.
            logged |= item.msg.endsWith("fetched the remote configuration correctly: true");
        }
        assertTrue(logged);
    }

    @Test
    public void listenersHearOfEachFetchOnce() {
        final List<Boolean> heard = new ArrayList<>();
        SplitTestingManager.FetchListener listener = new SplitTestingManager.FetchListener() {
            @Override
            public void onFetchComplete(boolean success) {
                heard.add(success);
            }
        };

        // The same listener is added twice before the looper runs; the single entry asserted below
        // shows that a duplicate registration still gives one call per fetch.
        SplitTestingManager.addListener(application, listener);
        SplitTestingManager.addListener(application, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals(true, heard.get(0));

        // Adding the listener again after the first fetch has finished gets it a second call, so a
        // listener that has already been told is not ignored.
        SplitTestingManager.addListener(application, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
    }
}
