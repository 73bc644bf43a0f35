/*
 * Robolectric tests of the comments dialog on a movie review, opened as the logged-in tester
 * through ProductDetailsDriver. Each test opens the details screen and taps the review bar's
 * comment button, which shows a DialogFragment tagged "CommentActivity". It then clicks views
 * inside that dialog and checks both the dialog's views and the back end's request log. Replies
 * and view updates arrive asynchronously, so a click that reaches the back end is followed by
 * awaitRequest and then settle before anything is asserted.
 */
package com.talbelio.itcher.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talbelio.itcher.AppDriver;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * The comment button is looked up inside the review bar, and the dialog is fetched by its tag
     * only after settle, so the fragment transaction the click queued has already run.
     */
    private static DialogFragment openComments(ProductDetailsActivity details) {
        details.findViewById(R.id.review_slider_like_dislike_bar).findViewById(R.id.comment_button_wrapper).performClick();
        ProductDetailsDriver.settle();
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("CommentActivity");
    }

    @Test
    public void postAndDeleteACommentWithUndo() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        DialogFragment comments = openComments(details);
        View view = comments.getView();
        assertTrue(AppDriver.visibleTexts(view.findViewById(R.id.review_comments_list)).contains("Agreed, the ending stayed with me."));

        ((EditText) view.findViewById(R.id.write_comment_body)).setText("Lovely review.");
        view.findViewById(R.id.button_post_comment).performClick();
        // The expected request holds user 104, review 7001 and the text typed above. Waiting for
        // it before settle makes sure the reply has been answered before the own-comment view is
        // read.
        ProductDetailsDriver.awaitRequest("POST /api/create/review_comment {user_id=104, review_id=7001, comment=Lovely review.}");
        ProductDetailsDriver.settle();
        assertEquals("Lovely review.", ((TextView) view.findViewById(R.id.own_comment_body)).getText().toString());

        // The dialog fragment is passed as the menu listener because it handles the popup's item
        // clicks. The delete only hides the own comment until the snackbar's undo window passes.
        ProductDetailsDriver.chooseFromMenu(comments, view.findViewById(R.id.comment_context_menu), R.menu.menu_comment, R.id.delete_comment);
        ProductDetailsDriver.settle();
        assertEquals(View.GONE, view.findViewById(R.id.own_comment_wrapper).getVisibility());
        // The snackbar lives in the dialog's own window, so its action is found from that window's
        // decor view rather than from the fragment's view.
        comments.getDialog().getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        ProductDetailsDriver.settle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.own_comment_wrapper).getVisibility());

        ProductDetailsDriver.chooseFromMenu(comments, view.findViewById(R.id.comment_context_menu), R.menu.menu_comment, R.id.delete_comment);
        // Eight seconds of main-looper time let this second delete's undo window run out, so this
        // time the delete is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Waiting for this second delete before counting makes sure the log checked below already
        // holds it.
        ProductDetailsDriver.awaitRequest("POST /api/delete/review_comment");
        // the undone delete was never sent
        assertEquals(2, AppDriver.backEnd().requestLog().toString().split("POST /api/delete/review_comment").length);
    }

    @Test
    public void likeAndDislikeAComment() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        // findViewById returns the first match depth-first, so this is the like/dislike bar of the
        // first comment in the list.
        View bar = openComments(details).getView().findViewById(R.id.review_comments_list).findViewById(R.id.comment_like_dislike_bar);

        bar.findViewById(R.id.like_button_wrapper).performClick();
        ProductDetailsDriver.awaitRequest("POST /api/create/review_comment_like");
        ProductDetailsDriver.settle();
        assertTrue(bar.findViewById(R.id.icon_like).isSelected());

        // Switching to dislike is checked after settle alone, with no request wait; the like
        // selection must clear and the dislike count must read 1.
        bar.findViewById(R.id.dislike_button_wrapper).performClick();
        ProductDetailsDriver.settle();
        assertFalse(bar.findViewById(R.id.icon_like).isSelected());
        assertTrue(bar.findViewById(R.id.icon_dislike).isSelected());
        assertEquals("1", ((TextView) bar.findViewById(R.id.dislikes_number)).getText().toString());
    }
}
