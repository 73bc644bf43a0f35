/*
 * Opens the send-feedback screen from the drawer as the tester and checks what is sent and what is
 * refused. A send counts as done when the activity finishes; the last request-log entry must then
 * be a user_feedback post of type 2 with the "(ANDROID)" prefix and the typed text at its end.
 * Empty or too short input is refused, and the log then holds no user_feedback entry at all.
 */
package com.talbelio.itcher.account;

import static com.talbelio.itcher.account.AccountFlow.tap;
import static com.talbelio.itcher.account.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.SendUserFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Drawer → "send feedback": thirty characters or more go out as the user's feedback. */
@RunWith(RobolectricTestRunner.class)
public class SendFeedbackTest {

    private Activity feedback;
    private View root;

    private void openFeedback() {
        feedback = AccountFlow.fromDrawer(AccountFlow.startAsTester(), R.id.side_menu_send_feedback);
        assertEquals(SendUserFeedbackActivity.class, feedback.getClass());
        root = feedback.getWindow().getDecorView();
    }

    @Test
    public void theFeedbackIsSentAsTheUsers() {
        openFeedback();
        type(root, R.id.send_feedback_field, "More documentaries in the recommendations, please.");
        tap(root.findViewById(R.id.send_feedback_button));

        // The screen finishes once the request is done, so the last log entry is then the feedback
        // post.
        AccountFlow.awaitFinishing(feedback);
        List<String> log = AppDriver.backEnd().requestLog();
        String sent = log.get(log.size() - 1);
        assertTrue(sent, sent.startsWith("POST /api/create/user_feedback {user_id=104, feedback_type_id=2, feedback=(ANDROID)"));
        assertTrue(sent, sent.endsWith(": More documentaries in the recommendations, please.}"));
    }

    @Test
    public void anEmptyOrShortFeedbackIsNotSent() {
        openFeedback();
        // Tapping send with an empty field puts the "empty" error on the field.
        tap(root.findViewById(R.id.send_feedback_button));
        assertEquals(feedback.getString(R.string.send_feedback_empty), AccountFlow.errorOf(root, R.id.send_feedback_field));

        // spaces around the text count for nothing
        type(root, R.id.send_feedback_field, "   twenty-nine characters long!!   ");
        // Trimmed, the text is 29 characters long, one short of the 30 needed, so the button stays
        // disabled.
        assertFalse(root.findViewById(R.id.send_feedback_button).isEnabled());
        // The counter counts down from 300 using the trimmed length: 300 − 29 = 271.
        assertEquals("271", ((TextView) root.findViewById(R.id.send_feedback_chars_left)).getText().toString());
        type(root, R.id.send_feedback_field, "thirty characters long, really");
        // Exactly 30 characters enables the button; it is not tapped, so nothing is sent.
        assertTrue(root.findViewById(R.id.send_feedback_button).isEnabled());
        assertFalse(AppDriver.backEnd().requestLog().toString().contains("user_feedback"));
    }
}
