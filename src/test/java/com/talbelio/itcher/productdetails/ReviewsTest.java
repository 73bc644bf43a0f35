/*
 * Robolectric tests that drive a product details screen, opened through ProductDetailsDriver, the
 * way a user would. They cover writing, editing and deleting the user's own review in the review
 * dialog, the length rule that enables posting, and liking or disliking another user's review.
 * Most steps follow one order: click a view, wait with awaitRequest until the expected call
 * reaches the back end, then settle before checking the screen. openReviewDialog is the shared way
 * into the dialog, and each test checks the dialog and review button state it leaves behind.
 */
package com.talbelio.itcher.productdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    private static final String TEXT = "A slow winter story that stays with you.";

    /**
     * Opens the review dialog and returns its root view. The cast passes on null, so if no
     * fragment has the tag, getView fails with a NullPointerException rather than a clear
     * assertion.
     */
    private static View openReviewDialog(ProductDetailsActivity details) {
        AppDriver.assertHasRoom(details.findViewById(R.id.review_button));
        details.findViewById(R.id.review_button).performClick();
        // The dialog is added through a fragment transaction, so the tag lookup below only finds
        // it after the pending work has run.
        ProductDetailsDriver.settle();
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ReviewDialogFragment");
        return dialog.getView();
    }

    @Test
    public void writeEditAndDeleteOwnReview() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        TextView reviewButton = (TextView) details.findViewById(R.id.review_button);

        View dialog = openReviewDialog(details);
        ((EditText) dialog.findViewById(R.id.review_edit_text)).setText(TEXT);
        dialog.findViewById(R.id.button_post_review).performClick();
        // This first check gives the whole request line, form fields included, so the post must
        // carry the user, the product and the exact note.
        ProductDetailsDriver.awaitRequest("POST /api/create/product_review {user_id=104, product_id=5001, review_note=" + TEXT + "}");
        ProductDetailsDriver.settle();
        // A successful post dismisses the dialog; a lingering fragment would mean the post was not
        // taken as done.
        assertNull(details.getSupportFragmentManager().findFragmentByTag("ReviewDialogFragment"));
        // Once the user has a review, the same button offers to view it instead of writing one.
        assertEquals(details.getString(R.string.action_view_my_review), reviewButton.getText().toString());

        dialog = openReviewDialog(details);
        final EditText editText = (EditText) dialog.findViewById(R.id.review_edit_text);
        // Reopening the dialog prefills the saved note, so the edit starts from the posted text
        // rather than an empty field.
        assertEquals(TEXT, editText.getText().toString());
        editText.setText(TEXT + " Edited.");
        dialog.findViewById(R.id.button_post_review).performClick();
        // Only the closing field is given here, so this check rests on the edited note alone.
        ProductDetailsDriver.awaitRequest("review_note=" + TEXT + " Edited.}");
        ProductDetailsDriver.settle();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("ReviewDialogFragment"));

        dialog = openReviewDialog(details);
        assertEquals(TEXT + " Edited.", ((EditText) dialog.findViewById(R.id.review_edit_text)).getText().toString());
        AppDriver.assertHasRoom(dialog.findViewById(R.id.review_context_menu));
        ProductDetailsDriver.chooseFromMenu(details.getSupportFragmentManager().findFragmentByTag("ReviewDialogFragment"),
                dialog.findViewById(R.id.review_context_menu), R.menu.menu_review, R.id.delete_review);
        ProductDetailsDriver.awaitRequest("POST /api/delete/product_review");
        ProductDetailsDriver.settle();
        // After the delete, the button goes back to offering a new review.
        assertEquals(details.getString(R.string.action_write_a_review), reviewButton.getText().toString());
    }

    @Test
    public void aReviewShorterThanTwentyCharactersCannotBePosted() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        View dialog = openReviewDialog(details);
        EditText editText = (EditText) dialog.findViewById(R.id.review_edit_text);
        View post = dialog.findViewById(R.id.button_post_review);

        // Twenty-five spaces are longer than twenty characters yet must leave the button disabled,
        // so the rule cannot be on raw length alone.
        editText.setText("                         ");
        assertFalse(post.isEnabled());
        // This text is 18 characters, two short of the limit.
        editText.setText("Too short to post.");
        assertFalse(post.isEnabled());
        // This text is 25 characters, so the button becomes enabled.
        editText.setText("Long enough to be posted.");
        assertTrue(post.isEnabled());
    }

    @Test
    public void likeAndDislikeAnotherUsersReview() {
        ProductDetailsActivity details = ProductDetailsDriver.open("1", "Movies", "The Quiet Harbor");
        final View bar = details.findViewById(R.id.review_slider_like_dislike_bar);

        // The like and dislike controls are reached through their wrappers, which take the clicks
        // for the icons and counts inside them.
        bar.findViewById(R.id.like_button_wrapper).performClick();
        ProductDetailsDriver.awaitRequest("POST /api/create/product_review_like");
        ProductDetailsDriver.settle();
        assertTrue(bar.findViewById(R.id.icon_like).isSelected());
        assertEquals("1", ((TextView) bar.findViewById(R.id.likes_number)).getText().toString());

        // Switching from like to dislike is not awaited as a request; only the view state after
        // settling is checked.
        bar.findViewById(R.id.dislike_button_wrapper).performClick();
        ProductDetailsDriver.settle();
        assertFalse(bar.findViewById(R.id.icon_like).isSelected());
        assertTrue(bar.findViewById(R.id.icon_dislike).isSelected());
        // With no likes left, the like count is hidden rather than showing zero.
        assertEquals(View.GONE, bar.findViewById(R.id.likes_number).getVisibility());
        assertEquals("1", ((TextView) bar.findViewById(R.id.dislikes_number)).getText().toString());

        // A second tap on the active dislike undoes it, and it is sent as a delete of the review
        // like.
        bar.findViewById(R.id.dislike_button_wrapper).performClick();
        ProductDetailsDriver.awaitRequest("POST /api/delete/product_review_like");
        ProductDetailsDriver.settle();
        assertFalse(bar.findViewById(R.id.icon_dislike).isSelected());
        assertEquals(View.GONE, bar.findViewById(R.id.dislikes_number).getVisibility());
    }
}
