/*
 * Feeds push payloads straight into ItcherGcmListenerService and reads back the notification it
 * posts. The tests check where its content intent leads: the deep-link dispatcher when the payload
 * has a link, the splash when the link is empty, and no notification at all without a title. The
 * token tests run RegistrationIntentService from the start the app queued, or check that a token
 * refresh queues it, and look for the device token in the back end's request log.
 */
package com.talbelio.itcher.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.iid.InstanceID;
import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.DeepLinkDispatchActivity;
import com.talbelio.itcher.activities.SplashActivity;
import com.talbelio.itcher.network.notifications.ItcherGcmIstanceIdListenerService;
import com.talbelio.itcher.network.notifications.ItcherGcmListenerService;
import com.talbelio.itcher.network.notifications.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages become notifications; the push token reaches the back end. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.backEnd().reset();
    }

    /**
     * Builds a payload with the keys the listener reads; push id 77 is carried on to the intent
     * the notification opens.
     */
    private Notification receive(String title, String message, String url) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putString("deep_link_url", url);
        data.putString("push_notification_id", "77");
        data.putString("push_notification_type_name", "Recommendations");
        Robolectric.buildService(ItcherGcmListenerService.class).create().get().onMessageReceived("sender", data);
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0; null means nothing was posted, which the
        // no-title test relies on.
        return shadowOf(manager).getNotification(0);
    }

    private Intent startedService(Class<?> serviceClass) {
        // getNextStartedService removes each start it returns, so starts before the match are
        // consumed; a start without a component is skipped, and null comes back when none matches.
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(serviceClass.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void pushWithALinkOpensTheLink() {
        Notification notification = receive("New for you", "Five new picks", "https://app.example/profile/101/");

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeepLinkDispatchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://app.example/profile/101/", opened.getDataString());
        assertEquals("77", opened.getStringExtra("push_notification_id"));
        assertEquals("itcher_push_notification_generic", notification.getChannelId());
    }

    @Test
    public void pushWithoutALinkOpensTheSplashScreen() {
        // An empty link counts as no link at all.
        Notification notification = receive("Hello", "Come back", "");

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pushWithoutATitleShowsNothing() {
        assertNull(receive(null, "Five new picks", "https://app.example/profile/101/"));
    }

    @Test
    public void logInSendsThePushTokenToTheBackEnd() throws Exception {
        AppDriver.startLoggedIn("tester@example.com", "secret123");
        Intent registration = startedService(RegistrationIntentService.class);

        // Runs the registration service with the intent the log-in queued, as the system would
        // after the start.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

        // Completion shows only in the service's log, so the test waits for its success line
        // before reading the request log.
        AppDriver.await(() -> ShadowLog.getLogsForTag("RegIntentService").toString().contains("GCM update device type and id succeeded"));
        // Asking InstanceID again with the same sender id gives the token the service sent, which
        // must appear as device_id.
        String token = InstanceID.getInstance(application).getToken(application.getString(R.string.itcher_gcm_sender_id), "GCM", null);
        assertTrue(AppDriver.backEnd().requestLog().toString().contains("device_id=" + token));
    }

    @Test
    public void tokenRefreshStartsANewRegistration() {
        // A token refresh must queue a new registration, without waiting for a log-in.
        Robolectric.buildService(ItcherGcmIstanceIdListenerService.class).create().startCommand(0, 1);

        assertNotNull(startedService(RegistrationIntentService.class));
    }
}
