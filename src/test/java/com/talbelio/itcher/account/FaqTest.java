/*
 * Drives the FAQ screen, reached from the side menu as the tester, and checks what the screen
 * shows by reading the visible texts of its decor view. tapAndSettle taps a question, lets the
 * main looper run for half a second and returns the texts then visible, so every assertion sees
 * the list after it has settled. The test opens one answer, opens another and checks the first has
 * closed, then taps the open one again to close it.
 */
package com.talbelio.itcher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.FaqActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** Drawer → FAQ: the back end's questions, each answer opening on a tap and closing again, one open at a time. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    /**
     * The assertions compare whole visible strings, so these texts must match the back end's FAQ
     * content exactly, including the blank line between the third answer's two paragraphs.
     */
    private static final String FIRST = "How do recommendations work?";
    private static final String FIRST_ANSWER = "Rate at least five items in a category. We compare your ratings with people who rate like you and suggest what they loved.";
    private static final String THIRD = "What are groups and couples?";
    private static final String THIRD_ANSWER = "Create a group or a couple, invite friends, and get recommendations that suit all of you.\n\n"
            + "Members can pick items for the group's selection.";

    private List<String> tapAndSettle(View root, String question) {
        AccountFlow.tapText(root, question);
        // Idling the Robolectric main looper runs the posted layout and animation work; without it
        // the answer would not yet be shown or hidden when the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return AppDriver.visibleTexts(root);
    }

    @Test
    public void answersExpandAndCollapseOneAtATime() {
        Activity faq = AccountFlow.fromDrawer(AccountFlow.startAsTester(), R.id.side_menu_faq);
        assertEquals(FaqActivity.class, faq.getClass());
        View root = faq.getWindow().getDecorView();
        // The questions come from the back end, so this waits until the first one is on screen;
        // checking earlier would find none of them.
        AccountFlow.waitForText(root, FIRST);
        List<String> texts = AppDriver.visibleTexts(root);
        assertTrue(texts.contains(THIRD) && texts.contains("How do I change my e-mail address?"));
        // The answers start collapsed, so no answer text may be visible before any tap.
        assertFalse(texts.contains(FIRST_ANSWER));

        assertTrue(tapAndSettle(root, FIRST).contains(FIRST_ANSWER));
        // Tapping the third question must open its answer and close the first one in the same
        // step.
        texts = tapAndSettle(root, THIRD);
        assertTrue(texts.contains(THIRD_ANSWER));
        assertFalse(texts.contains(FIRST_ANSWER));
        // A second tap on the open question closes it, which leaves no answer open.
        assertFalse(tapAndSettle(root, THIRD).contains(THIRD_ANSWER));
    }
}
