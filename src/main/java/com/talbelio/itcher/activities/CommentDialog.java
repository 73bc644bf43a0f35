/*
 * Shows one review in a frameless modal dialog, with its comments, and lets the signed-in user
 * post, edit or delete their own comment. onViewCreated reads the product and review arguments: an
 * ExtendedReview is bound at once, while a plain Review only supplies an id for fetchReview, and
 * both paths end in loadComments. Other users' comments are inflated as rows, and the user's own
 * comment goes to a separate block through showOwnComment, which also stores that Comment as a tag
 * on the edit text. The delete flow reads the tag back and only calls the server once the undo
 * snackbar is dismissed without undo.
 */
package com.talbelio.itcher.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.ShareSheetFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.productinteraction.Comment;
import com.talbelio.itcher.models.productinteraction.CommentOpResult;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.ReviewUtils;
import com.talbelio.itcher.views.widgets.CommentSentimentBar;
import com.talbelio.itcher.views.widgets.ReviewSentimentBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own PopupMenu listener, so the edit/delete menu opened over the user's own comment
 * is handled in onMenuItemClick.
 */
public class CommentDialog extends DialogFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Limit shown in the chars-left text, both by the typing counter and when the own comment is
     * loaded; the shown code only displays the remaining count from it.
     */
    public static int maxCommentChars = 300;

    private String productId;
    private String rootCategoryId;
    private String productTitle;
    /**
     * Set either straight from the arguments or when fetchReview succeeds, and null until then;
     * the post, share and delete handlers read it when they run.
     */
    private ExtendedReview review;
    /**
     * Replaced by the fetched list on a full load (commentsRelatedToUser true) and emptied in
     * onDestroy.
     */
    private List<Comment> comments;
    private TextView reviewText;
    private EditText commentEditText;
    private TextWatcher charCountWatcher;
    private Button postButton;
    private ImageView commentMenuButton;
    private TextView charsLeftText;
    private TextView ownCommentDate;
    private View ownCommentWrapper;
    private ImageView ownCommentUserImage;
    private TextView ownCommentUserName;
    private TextView ownCommentBody;
    private ReviewSentimentBar reviewSentimentBar;
    /**
     * Reset to false by the undo action, by the snackbar dismissal callback and by both delete
     * outcomes.
     */
    private boolean isDeleting;
    private View writeCommentActionBar;
    /**
     * Set by the snackbar's Undo action and read in onDismissed to decide whether the delete is
     * sent to the server.
     */
    private boolean undoPressed;
    private LinearLayout commentsList;
    private View closeButton;
    private ImageButton shareButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no frame, the layout draws all of the dialog's chrome itself, including its close
        // button.
        this.setStyle(STYLE_NO_FRAME, R.style.ItcherModalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adjust-resize shrinks the dialog window when the soft keyboard opens, so the write box
        // and post button stay above the keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return inflater.inflate(R.layout.fragment_dialog_comment, container);
    }

    @Override
    public void onDestroy() {
        // clearListeners must run before the fields below are nulled, because it still
        // dereferences commentMenuButton and postButton.
        clearListeners();

        productId = null;
        rootCategoryId = null;
        review = null;
        // comments is null if the view was never created, because only onViewCreated creates the
        // list.
        if(comments != null){
            comments.clear();
            comments = null;
        }
        reviewText = null;
        commentEditText = null;
        charCountWatcher = null;
        postButton = null;
        commentMenuButton = null;
        charsLeftText = null;
        ownCommentDate = null;
        reviewSentimentBar = null;

        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The menu-button click has already copied the shown comment into the edit text, so
            // Edit only enables it and opens the keyboard. Posting then goes through the same
            // addComment call, relabelled Save.
            case R.id.edit_comment:
                commentEditText.setEnabled(true);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
                postButton.setText(getString(R.string.action_save));
                setActionBarVisible(true);
                return true;
            // Hides the comment and shows the count minus one at once. For example, 5 comments
            // show as 4. The server delete waits for the undo snackbar to be dismissed.
            case R.id.delete_comment:
                ownCommentWrapper.setVisibility(View.GONE);
                commentMenuButton.setVisibility(View.GONE);
                reviewSentimentBar.refreshCommentCount(review.getReviewId(), review.getNumComments() - 1);
                showDeleteUndoSnackbar();
                TrackingManager.getInstance().logEvent("SocialFeatures", "Comment", "Delete");
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read each time the view is created. Whether a "review" argument is
        // present, and its type, selects which load path runs.
        productId = getArguments().getString("product_id");
        rootCategoryId = getArguments().getString("root_category_id");
        productTitle = getArguments().getString("product_title");
        comments = new ArrayList<Comment>();

        reviewSentimentBar = (ReviewSentimentBar) view.findViewById(R.id.comment_review_like_dislike_bar);
        reviewText = (TextView) view.findViewById(R.id.review_edit_text);
        commentEditText = (EditText) view.findViewById(R.id.write_comment_body);
        postButton = (Button) view.findViewById(R.id.button_post_comment);
        commentMenuButton = (ImageView) view.findViewById(R.id.comment_context_menu);

        charsLeftText = (TextView) view.findViewById(R.id.write_comment_chars_left);
        ownCommentDate = (TextView) view.findViewById(R.id.own_comment_date);

        commentsList = (LinearLayout) view.findViewById(R.id.review_comments_list);

        ownCommentUserImage = (ImageView) view.findViewById(R.id.comment_user_image);
        ownCommentUserName = (TextView) view.findViewById(R.id.own_comment_user_name);
        ownCommentWrapper = view.findViewById(R.id.own_comment_wrapper);
        ownCommentBody = (TextView) view.findViewById(R.id.own_comment_body);
        writeCommentActionBar = view.findViewById(R.id.write_comment_action_bar);
        closeButton = view.findViewById(R.id.close_dialog_button);
        shareButton = (ImageButton) view.findViewById(R.id.action_share);

        final TextView productTitleTextView = (TextView) view.findViewById(R.id.comment_review_product_title);
        productTitleTextView.setText(productTitle);

        // Without a "review" argument only the product title is shown: nothing is loaded and no
        // engagement is tracked.
        if (getArguments().getSerializable("review") != null) {
            Serializable reviewSer = getArguments().getSerializable("review");

            // An ExtendedReview is already complete, so it is bound at once. A plain Review only
            // supplies the id for fetching the full one.
            if (reviewSer instanceof ExtendedReview) {
                review = (ExtendedReview) reviewSer;
                this.bindReview(view, this.review);
                this.reviewSentimentBar.setReview(this.review);
                // true asks for a full render of every comment rather than just a refresh of the
                // user's own.
                loadComments(review.getReviewId(), true);
            } else if (reviewSer instanceof Review) {
                this.loadReview(view, ((Review) reviewSer).getReviewId());
            }

            trackReviewOpened();
        }

        // Listeners are attached even while the review is still loading; the post and share
        // handlers read review only when clicked.
        this.setupListeners();
    }

    /**
     * Appends rows to commentsList without removing existing ones. Only the full loads call it; a
     * reload after posting refreshes just the own-comment block.
     */
    private void renderComments(List<Comment> comments) {
        View commentItemView;
        ImageView userImage;
        TextView userNameTextView;
        boolean ownCommentWasDisplayed = false;

        for (Comment comment : comments) {
            // The user's own comment is recognised by id, and only once own user details exist. It
            // fills the dedicated block instead of a row, and if several comments match, the last
            // one shown wins.
            if (UserManager.hasOwnUserDetails() && comment.getUserId().equals(UserManager.getInstance().getOwnUserId())) {
                ownCommentWasDisplayed = true;
                showOwnComment(comment);
            } else {
                // Inflated with attachToRoot false so the row takes the list's layout params; it
                // is added explicitly at the end of the iteration.
                commentItemView = getActivity().getLayoutInflater().inflate(R.layout.comment_item, commentsList, false);
                userImage = (ImageView) commentItemView.findViewById(R.id.review_comment_user_image);
                ImageUtils.load(comment.getUserProfilePicture(), userImage);

                userNameTextView = (TextView) commentItemView.findViewById(R.id.review_comment_user_name);
                userNameTextView.setText(comment.getUserName());

                // One listener serves both the name and the picture, and the clicked view's id
                // selects the tracking label. It opens the commenter's profile and closes the
                // dialog.
                View.OnClickListener profileListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Bundle args = new Bundle();
                        args.putString("profile:userId", comment.getUserId());

                        String element = "";
                        switch (v.getId()){
                            case R.id.review_comment_user_name:
                                element = "Comment::Username";
                                break;
                            case R.id.review_comment_user_image:
                                element = "Comment::Picture";
                                break;
                        }
                        TrackingManager.getInstance().logEvent("SecondaryUI", "UserProfileLink", element);
                        NavigationManager.getInstance().navigate(NavigationManager.Destination.PROFILE, args, true);
                        dismiss();
                    }
                };

                userNameTextView.setOnClickListener(profileListener);
                userImage.setOnClickListener(profileListener);

                TextView commentBodyTextView = (TextView) commentItemView.findViewById(R.id.review_comment_body);
                commentBodyTextView.setText(comment.getComment());

                TextView commentDateTextView = (TextView) commentItemView.findViewById(R.id.review_comment_date);
                commentDateTextView.setText(ProductUtils.formatDate(comment.getCommentDate()));

                final CommentSentimentBar commentSentimentBar = (CommentSentimentBar) commentItemView.findViewById(R.id.comment_like_dislike_bar);
                commentSentimentBar.setComment(comment);

                commentsList.addView(commentItemView);
            }
        }

        // When the user has no comment yet, focusing the input lets them start writing straight
        // away.
        if (!ownCommentWasDisplayed && commentEditText != null) {
            commentEditText.requestFocus();
        }
    }

    private void setupListeners() {

        // A minimum of 1 keeps Post disabled until at least one non-whitespace character is typed.
        attachCharCounter(commentEditText, charsLeftText, 1, CommentDialog.maxCommentChars, postButton);

        commentMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the displayed own comment into the edit text before the menu opens, so
                // choosing Edit starts from the current text; the text watcher updates the counter
                // for it.
                commentEditText.setText(ownCommentBody.getText());
                PopupMenu menu = new PopupMenu(CommentDialog.this.getContext(), v);
                menu.setOnMenuItemClickListener(CommentDialog.this);
                menu.getMenuInflater().inflate(R.menu.menu_comment, menu.getMenu());
                menu.show();
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commentEditText is null after clearListeners, so a click arriving during
                // teardown does nothing.
                if (commentEditText != null) {
                    final String commentText = commentEditText.getText().toString();
                    // Hides the action bar while the request runs so the button cannot be pressed
                    // again; onFailure shows it again so the user can retry.
                    setActionBarVisible(false);

                    // The same call serves new comments and edits, because the Save label from the
                    // edit menu leads here too.
                    ReviewManager.getInstance().addComment(review.getReviewId(), commentText, new ReviewManager.ResultCallback<CommentOpResult>() {
                        @Override
                        public void onSuccess(CommentOpResult commentOpResult) {
                            // review is checked because onDestroy nulls it and the response may
                            // arrive after the dialog has gone.
                            if (isAdded() && review != null) {
                                NavigationManager.getInstance().showShortToastById(R.string.info_comment_posted);
                                if (getView() != null) {
                                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                                }

                                // A false reload only refreshes the own-comment block, which
                                // avoids adding duplicate rows through renderComments.
                                loadComments(review.getReviewId(), false);
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (isAdded()) {
                                Log.d("CommentActivity", "Error creating / updating comment for productId =" + productId + ", comment text: " + commentText);
                                NavigationManager.getInstance().showShortToastById(R.string.error_save_comment);
                                setActionBarVisible(true);
                            }
                        }
                    });

                    // Logged when the request is sent, before its result is known.
                    TrackingManager.getInstance().logEvent("SocialFeatures", "Comment", "Post");
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSheetFragment shareSheetFragment = new ShareSheetFragment();
                // The share intent combines the loaded review's product and review ids with the
                // title and root category taken from the arguments.
                shareSheetFragment.setShareIntent(ReviewUtils.createShareIntent(CommentDialog.this.review.getProductId(), CommentDialog.this.productTitle, CommentDialog.this.review.getReviewId(), CommentDialog.this.rootCategoryId, getContext()));
                shareSheetFragment.show(getFragmentManager(), "ShareSheetFragment");
                TrackingManager.getInstance().logEvent("Share", "Review", CommentDialog.this.review.getReviewId());
            }
        });

        // The null check allows a layout that has no close button.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Removes the counter watcher, then nulls commentEditText, which the async callbacks check
     * before touching views. It also unregisters the sentiment bar from ReviewManager so the
     * manager stops notifying a bar whose dialog is gone.
     */
    private void clearListeners() {
        if (commentEditText != null && charCountWatcher != null) {
            commentEditText.removeTextChangedListener(charCountWatcher);
            charCountWatcher = null;
        }

        commentEditText = null;

        if (reviewSentimentBar != null) {
            ReviewManager.getInstance().removeCountListener(reviewSentimentBar);
        }

        commentMenuButton.setOnClickListener(null);

        postButton.setOnClickListener(null);
    }

    private void showDeleteUndoSnackbar() {
        // The Comment stored by showOwnComment is captured here so that Undo, or a failed delete,
        // can show it again.
        final Comment comment = (Comment) this.commentEditText.getTag(R.string.comment_object);
        undoPressed = false;

        // Shown for 7000 ms and anchored to the edit text so it appears inside the dialog's view
        // hierarchy.
        Snackbar snackbar = Snackbar.make(this.commentEditText, getString(R.string.info_comment_deleted), 7000);

        snackbar.setAction(R.string.action_undo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOwnComment(comment);
                reviewSentimentBar.refreshCommentCount(review.getReviewId(), review.getNumComments());
                undoPressed = true;
                isDeleting = false;
            }
        });

        snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.lightTextColor));

        View view = snackbar.getView();
        // snackbar_action is the id of the snackbar's own action button; the null check skips the
        // styling if it is not found.
        Button snackbarAction = (Button) view.findViewById(R.id.snackbar_action);
        if (snackbarAction != null) {
            snackbarAction.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }

        // Repositions the snackbar at the bottom centre of its parent.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        view.setLayoutParams(params);

        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.itcher_blue));

        view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_height));
        view.setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_bottom_padding));

        snackbar.show();

        // The id is captured now so the deferred delete still has it even if the review field is
        // cleared before the snackbar is dismissed.
        final String reviewId = review.getReviewId();
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // delete for real unless undone or replaced by another snackbar
                if (!undoPressed) {
                    if (event != DISMISS_EVENT_CONSECUTIVE) {
                        // Timeout, swipe and any other dismissal that is neither undone nor
                        // replaced sends the delete to the server.
                        deleteComment(comment, reviewId);
                    } else {
                        isDeleting = false;
                    }
                } else {
                    isDeleting = false;
                }
            }
        });
    }

    /**
     * Sends an engagement event for the product using the current navigation flags and skips it
     * when there are none. An IllegalStateException from the manager calls is logged and
     * swallowed, so opening the review carries on.
     */
    private void trackReviewOpened() {
        try {
            if (NavigationManager.getInstance().getCurrentFlags() != null) {
                TrackingManager.getInstance().trackEngagement(productId, NavigationManager.getInstance().getCurrentFlags().intValue(), 6);
            }
        } catch (IllegalStateException e) {
            Log.d("CommentActivity", "Uninitialised managers, skipped tracking engagement for review opening");
        }
    }

    /**
     * User details load asynchronously, so both outcomes check isAdded and the view before loading
     * an image into it.
     */
    private void loadOwnUserImage(final ImageView userImage) {
        UserManager.getInstance().loadOwnUserDetails(false, new UserManager.ResultCallback<UserDetails>() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                if (isAdded() && userImage != null) {
                    ImageUtils.load(userDetails.getUserProfilePicture(), userImage);
                }
            }

            @Override
            public void onFailure() {
                if (isAdded() && userImage != null) {
                    ImageUtils.load("", userImage);
                }
            }
        });
    }

    /**
     * The review note's HTML is reduced to plain text, then product links are applied in the link
     * colour. LinkMovementMethod makes those spans clickable, and disabling the view keeps it from
     * being edited.
     */
    private void bindReview(View view, final ExtendedReview review) {
        final int rootCategoryColor = ContextCompat.getColor(getContext(), R.color.linkColor);
        final SpannableStringBuilder linkedText = ProductUtils.applyProductLinks(Html.fromHtml(review.getReviewNote()).toString(), rootCategoryColor, rootCategoryId);

        if (reviewText != null) {
            reviewText.setMovementMethod(LinkMovementMethod.getInstance());
            reviewText.setText(linkedText);
            reviewText.setEnabled(false);
            reviewText.setTextColor(ContextCompat.getColor(reviewText.getContext(), R.color.dark_text_color));
        }

        final ImageView userImage = (ImageView) view.findViewById(R.id.reviewer_user_image);
        ImageUtils.load(review.getUserProfilePicture(), userImage);

        final TextView userNameView = (TextView) view.findViewById(R.id.review_user_name);
        userNameView.setText(review.getUserName());

        final View reviewContextMenu = view.findViewById(R.id.review_context_menu);
        if(reviewContextMenu != null){
            // The review's own context menu is hidden here, and the share button is shown instead.
            reviewContextMenu.setVisibility(View.GONE);
        }
        shareButton.setVisibility(View.VISIBLE);

        // Same profile-link pattern as the comment rows, but with Review tracking labels and the
        // reviewer's id.
        View.OnClickListener profileListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle args = new Bundle();
                args.putString("profile:userId", review.getUserId());

                String element = "";
                switch (v.getId()){
                    case R.id.review_user_name:
                        element = "Review::Username";
                        break;
                    case R.id.reviewer_user_image:
                        element = "Review::Picture";
                        break;
                }
                TrackingManager.getInstance().logEvent("SecondaryUI", "UserProfileLink", element);
                NavigationManager.getInstance().navigate(NavigationManager.Destination.PROFILE, args, true);
                dismiss();
            }
        };

        userNameView.setOnClickListener(profileListener);
        userImage.setOnClickListener(profileListener);

        // Draws the reviewer's rating value into the rating container.
        ProductUtils.setRating(review.getUserRating().getValue(), (LinearLayout) view.findViewById(R.id.review_average_rating));

        final TextView reviewDate = (TextView) view.findViewById(R.id.review_date);
        reviewDate.setText(ProductUtils.formatDate(review.getReviewDate()));
    }

    /**
     * On success this follows the same steps as the ExtendedReview branch of onViewCreated. A null
     * result is ignored without a message.
     */
    private void loadReview(final View view, final String reviewId) {
        ReviewManager.getInstance().fetchReview(reviewId, new ReviewManager.ResultCallback<ExtendedReview>() {
            @Override
            public void onSuccess(ExtendedReview reviewResult) {
                if (reviewResult != null && isAdded()) {
                    review = reviewResult;

                    bindReview(view, review);
                    reviewSentimentBar.setReview(review);
                    loadComments(review.getReviewId(), true);
                }
            }

            @Override
            public void onFailure() {
                if (isAdded()) {
                    Log.d("CommentActivity", "RetrofitError for getProductReview for reviewId=" + reviewId);
                    NavigationManager.getInstance().showShortToastById(R.string.error_get_review);
                }
            }
        });
    }

    /**
     * The hint uses the reviewer's name, so review must already be set; both callers assign it
     * first.
     */
    private void loadComments(String reviewId, final boolean commentsRelatedToUser) {

        commentEditText.setHint(String.format(getResources().getString(R.string.comment_textarea_hint), this.review.getUserName()));

        ReviewManager.getInstance().fetchComments(reviewId, new ReviewManager.ResultCallback<List<Comment>>() {
            @Override
            public void onSuccess(List<Comment> comments) {
                if(isAdded()){
                    // true stores the list and renders every comment. false only re-shows the
                    // user's own comment, for example after posting.
                    if (commentsRelatedToUser) {
                        CommentDialog.this.comments = comments;
                        renderComments(CommentDialog.this.comments);
                    } else {
                        for (Comment comment : comments) {
                            if (comment.getUserId().equals(UserManager.getInstance().getOwnUserId())) {
                                showOwnComment(comment);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if(isAdded()) {
                    Log.d("CommentActivity", "RetrofitError for getReviewComments for reviewId=" + reviewId);
                    NavigationManager.getInstance().showShortToastById(R.string.error_get_comments);
                }
            }
        });
    }

    /**
     * Fills the own-comment block and shows its menu button. It stores the Comment as a tag on the
     * edit text for delete and undo, and hides the action bar so the write box is out of the way
     * while the comment exists.
     */
    private void showOwnComment(final Comment ownComment) {
        ownCommentWrapper.setVisibility(View.VISIBLE);
        loadOwnUserImage(ownCommentUserImage);
        ownCommentUserName.setText(ownComment.getUserName());
        ownCommentBody.setText(ownComment.getComment());

        commentEditText.setTag(R.string.comment_object, ownComment);
        commentMenuButton.setVisibility(View.VISIBLE);

        ownCommentDate.setText(ProductUtils.formatDate(ownComment.getCommentDate()));

        // Uses the untrimmed comment length, unlike the typing counter. For example, a
        // 120-character comment shows 180 left of 300.
        charsLeftText.setText(String.format(getString(R.string.comment_max_chars_text), String.valueOf(maxCommentChars - ownComment.getComment().length()), String.valueOf(maxCommentChars)));

        // Forces a redraw and relayout so the block just made visible is measured with its new
        // text.
        ownCommentWrapper.invalidate();
        ownCommentWrapper.requestLayout();
        ownCommentWrapper.refreshDrawableState();

        setActionBarVisible(false);
    }

    private void setActionBarVisible(boolean visible) {
        if (visible) {
            writeCommentActionBar.setVisibility(View.VISIBLE);
        } else {
            writeCommentActionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Success clears the tag and the text and returns to write mode with the Post label. Failure
     * shows the hidden comment again and shows an error toast.
     */
    private void deleteComment(final Comment comment, String reviewId) {
        ReviewManager.getInstance().deleteComment(reviewId, comment.getUserCommentId(), new ReviewManager.ResultCallback<CommentOpResult>() {
            @Override
            public void onSuccess(CommentOpResult result) {
                if (commentEditText != null && isAdded()) {
                    commentEditText.setTag(R.string.comment_object, null);
                    commentEditText.setText("");
                    setActionBarVisible(true);
                    postButton.setText(getString(R.string.action_post));
                    isDeleting = false;
                    Log.d("CommentActivity", "snackbar dismissed");
                }
            }

            @Override
            public void onFailure() {
                if (commentEditText != null && isAdded()) {
                    showOwnComment(comment);
                    isDeleting = false;
                    Log.d("CommentActivity", "Error deleting comment for reviewId: " + reviewId + ", commentId: " + comment.getUserCommentId());
                    NavigationManager.getInstance().showShortToastById(R.string.error_delete_comment);
                }
            }
        });
    }

    /**
     * The watcher is kept in a field so clearListeners can remove it. It counts trimmed text: "
     * hi " counts 2, shows 298 left and enables Post, while input of only spaces counts 0 and
     * disables it.
     */
    private void attachCharCounter(final EditText commentText, final TextView charsLeftText, final int minLength, final int maxChars, final Button postButton) {

        charCountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int inputLength = s.toString().trim().length();
                // Runs on every change, including programmatic setText calls such as copying the
                // own comment into the field or clearing it after a delete.
                charsLeftText.setText(String.format(getString(R.string.comment_max_chars_text), String.valueOf(maxChars - inputLength), String.valueOf(maxChars)));
                if (postButton != null) {
                    postButton.setEnabled(inputLength >= minLength);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        commentText.addTextChangedListener(charCountWatcher);
    }
}
