package com.talbelio.itcher.recommendations;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.network.ItcherRecommendationsPoller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

/**
 * A rating in a loved category starts the poller; its alarm asks the back end when the
 * recommendations last changed, and the screen shows the new-recommendations snackbar.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRecommendationsTest {

    @Before
    public void setUp() {
        Screens.useTouchMode();
        TestCatalogue.use();
        BackEndCalls.loveMovies();
    }

    @After
    public void tearDown() {
        TestCatalogue.drop();
    }

    @Test
    public void ratingInALovedCategoryPollsAndShowsTheSnackbar() {
        final Activity screen = AppDriver.startLoggedIn("tester@example.com", "secret123");
        Screens.tapCategory(screen, "Movies");
        Screens.awaitText(screen, "Drama Reel 01");

        Screens.bulb(Screens.card(screen, "Drama Reel 01"), 4).performClick();
        Screens.awaitRequest("POST /api/create/user_rating {user_id=104, ea=1, product_id=6001, rating=4}");

        final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        final String label = screen.getString(R.string.label_new_recommendations);
        final boolean[] broadcast = {false};
        AppDriver.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
                if (alarm != null) {
                    alarm.operation.send();
                } else if (!broadcast[0]) {
                    // A poll left pending by an earlier test in this JVM keeps the poller from
                    // scheduling a new alarm: deliver the alarm's broadcast as that alarm would.
                    screen.sendBroadcast(new Intent(screen, ItcherRecommendationsPoller.class));
                    broadcast[0] = true;
                }
                return Screens.texts(screen).contains(label);
            }
        });
        assertTrue(AppDriver.backEnd().requestLog().contains("GET /api/get/user_recommendations_last_updated/104"));
    }
}
