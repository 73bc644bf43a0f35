/*
 * Opens the push-notification settings from the drawer as the tester and works the per-group
 * switches, checking the outcome in the UI and in the back end's request log. switchOf waits for a
 * group's name, then scans the RecyclerView's attached rows for the one whose name matches and
 * returns that row's switch. The first test checks that turning a switch off reaches the back end
 * and is still off after the screen is reopened. The second test seeds many more groups so that
 * rows are recycled while scrolling, and checks that rebinding a reused row sends no update.
 */
package com.talbelio.itcher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.PushNotificationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Drawer → push notifications: the user's groups with their switches; a switch is kept by the back end. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private static CompoundButton switchOf(Activity screen, String group) {
        AccountFlow.waitForText(screen.getWindow().getDecorView(), group);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.push_notifications_recycler);
        // getChildCount counts only the rows laid out on screen, not the whole adapter, so a group
        // that is scrolled out of view is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (group.equals(((TextView) row.findViewById(R.id.push_notification_name)).getText().toString())) {
                return (CompoundButton) row.findViewById(R.id.push_notification_switch);
            }
        }
        // Fails the test when no visible row carries the group's name.
        throw new AssertionError("no row for " + group);
    }

    @Test
    public void aSwitchUpdatesItsGroupAndStaysSetAfterAReload() {
        Activity screen = AccountFlow.fromDrawer(AccountFlow.startAsTester(), R.id.side_menu_push_notifications);
        assertEquals(PushNotificationsActivity.class, screen.getClass());
        List<String> texts = AppDriver.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.contains("When someone follows you or comments on your review."));
        CompoundButton social = switchOf(screen, "Social activity");
        assertTrue(social.isChecked());

        AccountFlow.tap(social);
        // The switch changes at once, but the request is sent asynchronously, so the test waits
        // for the logged request (group 2, enabled=0) before it checks the switch.
        AppDriver.await(() -> AppDriver.backEnd().requestLog().toString().contains("push_notification_group_id=2, enabled=0"));
        assertFalse(social.isChecked());

        AccountFlow.tap(screen.findViewById(R.id.action_back));
        // Back must finish the screen; the screen is then launched again with the same intent, so
        // its switches are read afresh from the back end.
        assertTrue(screen.isFinishing());
        Activity reloaded = AppDriver.launch(PushNotificationsActivity.class, screen.getIntent());
        assertFalse(switchOf(reloaded, "Social activity").isChecked());
        assertTrue(switchOf(reloaded, "New recommendations").isChecked());
        assertTrue(switchOf(reloaded, "Groups").isChecked());
    }

    @Test
    public void rowsReusedWhileScrollingSendNoUpdates() throws InterruptedException {
        Activity start = AccountFlow.startAsTester();
        // The seed is changed after sign-in but before the screen opens, so the list the screen
        // loads already holds ids 4 to 40, 37 extra groups: far more rows than the screen can show
        // at once.
        ArrayNode groups = (ArrayNode) AppDriver.backEnd().seed().get("push_notification_groups");
        for (int i = 4; i <= 40; i++) {
            groups.addObject().put("id", String.valueOf(i)).put("name", "Topic " + i);
        }
        Activity screen = AccountFlow.fromDrawer(start, R.id.side_menu_push_notifications);
        AccountFlow.tap(switchOf(screen, "New recommendations"));
        AppDriver.await(() -> AppDriver.backEnd().requestLog().toString().contains("push_notification_group_id=1, enabled=0"));
        // The log size after the one intended update; any entry added after this point was caused
        // by scrolling.
        int requests = AppDriver.backEnd().requestLog().size();

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.push_notifications_recycler);
        for (int i = 0; i < 20; i++) {
            // Twenty scrolls of 400 pixels, 8000 in all, with the looper idled after each so that
            // rows are laid out and bound again as they are reused.
            list.scrollBy(0, 400);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Scrolling back to the top binds the first rows again, including the unchecked one, which
        // must not fire its listener.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives any update fired by a rebind time to reach the back end before the log
        // is checked.
        Thread.sleep(300); // time for a wrongly fired update to reach the back end

        // The message lists any extra requests, and the log size must be unchanged.
        assertEquals(AppDriver.backEnd().requestLog().subList(requests, AppDriver.backEnd().requestLog().size()).toString(),
                requests, AppDriver.backEnd().requestLog().size());
        // The switch turned off stays off after its row is rebound, and an untouched switch stays
        // on.
        assertFalse(switchOf(screen, "New recommendations").isChecked());
        assertTrue(switchOf(screen, "Groups").isChecked());
    }
}
