/*
 * Opens the bug-report screen from the drawer as the tester, sends reports and reads the last
 * entry of the back end's request log once the screen has finished. attachScreenshot answers the
 * app's gallery pick with a small PNG written to the cache directory, delivered as a Robolectric
 * activity result, and waits for the "screenshot loaded" text. Each test must call openReport
 * first, because it sets the report and root fields that every other helper uses.
 */
package com.talbelio.itcher.account;

import static com.talbelio.itcher.account.AccountFlow.tap;
import static com.talbelio.itcher.account.AccountFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ReportABugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/** Drawer → "report a bug": the text and a gallery screenshot go out as user feedback with a data URI. */
@RunWith(RobolectricTestRunner.class)
public class ReportABugTest {

    /**
     * Set by openReport and read by every helper in this class.
     */
    private Activity report;
    private View root;

    private void openReport() {
        report = AccountFlow.fromDrawer(AccountFlow.startAsTester(), R.id.side_menu_report_a_bug);
        assertEquals(ReportABugActivity.class, report.getClass());
        root = report.getWindow().getDecorView();
    }

    /** Taps the screenshot button and picks a picture in the gallery the app opens. */
    private void attachScreenshot() throws IOException {
        tap(root.findViewById(R.id.attach_screenshot_button));
        // getNextStartedActivity takes the pick intent the tap started, and receiveResult below
        // answers that same intent.
        Intent pick = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File picture = new File(report.getCacheDir(), "screen.png");
        // A 40 by 60 bitmap filled with red gives the app real image bytes to decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Idling runs the result handling that was posted to the main looper, before the loaded
        // text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.visibleTexts(root).contains(report.getString(R.string.info_feedback_screenshot_loaded)));
    }

    private String sentReport() {
        // The screen finishes once the send is done, so the last log entry is then the feedback
        // request.
        AccountFlow.awaitFinishing(report);
        List<String> log = AppDriver.backEnd().requestLog();
        return log.get(log.size() - 1);
    }

    @Test
    public void theTextAndTheScreenshotAreSent() throws IOException {
        openReport();
        type(root, R.id.report_problem_field, "The poster of a film stays blank.");
        attachScreenshot();
        tap(root.findViewById(R.id.report_problem_button));

        String sent = sentReport();
        // The post must be for user 104 with feedback type 0 and the "(ANDROID)" prefix, and the
        // screenshot goes out as a JPEG data URI even though a PNG was picked.
        assertTrue(sent, sent.startsWith("POST /api/create/user_feedback {user_id=104, feedback_type_id=0, feedback=(ANDROID)"));
        assertTrue(sent, sent.contains("The poster of a film stays blank., screenshot=data:image/jpeg;base64,"));
    }

    @Test
    public void anEmptyReportIsRefusedButAScreenshotAloneIsSent() throws IOException {
        openReport();
        // With neither text nor a screenshot, the tap puts an error on the text field and sends
        // nothing.
        tap(root.findViewById(R.id.report_problem_button));
        assertEquals(report.getString(R.string.report_problem_text_or_photo), AccountFlow.errorOf(root, R.id.report_problem_field));
        assertFalse(AppDriver.backEnd().requestLog().toString().contains("user_feedback"));

        attachScreenshot();
        tap(root.findViewById(R.id.report_problem_button));
        String sent = sentReport();
        // With only a screenshot, the report_problem_no_text string is sent in place of the text,
        // followed by the screenshot data URI.
        assertTrue(sent, sent.contains(report.getString(R.string.report_problem_no_text) + ", screenshot=data:image/jpeg;base64,"));
    }
}
