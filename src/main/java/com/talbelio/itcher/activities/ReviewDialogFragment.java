/*
 * Modal dialog that shows, edits or writes a product review. Arguments built by newArguments carry
 * the review and product data; onCreateView picks existing-review mode when a review argument is
 * present and new-review mode for the current user otherwise. onViewCreated fills the views from
 * an ExtendedReview directly, from one fetched by id, or from the current user's details, and
 * closes itself when none applies. bindListeners then wires a character counter that gates the
 * post button, a post handler that sends the text through ReviewManager while showing a busy
 * state, and a popup menu for delete and share.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.ShareSheetFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.productinteraction.ReviewOpResult;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.ReviewUtils;

import java.io.Serializable;

public class ReviewDialogFragment extends DialogFragment implements PopupMenu.OnMenuItemClickListener
{

  /**
   * True only when no review argument was supplied; it selects the created versus saved toast
   * after posting.
   */
  private boolean isNewReview = false;
  private String productId;
  private String rootCategoryId;
  private String productTitle;
  /**
   * Set either directly from the argument or after fetchReview succeeds; the menu actions do
   * nothing until it is set.
   */
  private ExtendedReview extendedReview;
  private Review review;
  private UserDetails currentUser;
  /**
   * Kept in a field so unbindListeners can detach the same watcher instance.
   */
  private TextWatcher textWatcher;
  private EditText reviewEditText;
  private TextView charsLeftView;
  private LinearLayout averageRatingView;
  private Button postButton;
  private View closeButton;
  private View contextMenuButton;
  private View spinner;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ItcherModalDialog);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the edit text and post
    // button on screen.
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // Get bundle containing the review; without one a new review is written by the current user
    if (this.getArguments().getSerializable("review") != null)
    {
      Serializable reviewSerializableObject = this.getArguments().getSerializable("review");
      // A non-Review serializable leaves review null and isNewReview false, so onViewCreated falls
      // through to the dismiss branch.
      if (reviewSerializableObject instanceof Review)
      {
        review = (Review) reviewSerializableObject;
      }
    }
    else
    {
      isNewReview = true;
      // A null result here also leads onViewCreated to dismiss the dialog.
      currentUser = UserManager.getInstance().getOwnUserDetails();
    }

    View view = inflater.inflate(R.layout.fragment_dialog_review, container);

    return view;
  }


  @Override
  public void onDestroy()
  {
    unbindListeners();

    productId = null;
    rootCategoryId = null;
    extendedReview = null;

    reviewEditText = null;
    textWatcher = null;
    charsLeftView = null;
    postButton = null;
    contextMenuButton = null;

    spinner = null;

    super.onDestroy();
  }

  private void unbindListeners() {
    if (reviewEditText != null) {
      if (textWatcher != null) {
        reviewEditText.removeTextChangedListener(textWatcher);
      }
    }

    if (postButton != null) {
      postButton.setOnClickListener(null);
    }

    if (contextMenuButton != null) {
      contextMenuButton.setOnClickListener(null);
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    // Both handled items return true even when extendedReview is still null, marking the click as
    // consumed; any other id returns false.
    switch (item.getItemId())
    {
      case R.id.delete_review:
        if (extendedReview != null) {
          // Notifies ReviewManager with the product and review ids, logs the action and closes the
          // dialog.
          ReviewManager.getInstance().notifyCommentChanged(extendedReview.getProductId(), extendedReview.getReviewId());

          TrackingManager.getInstance().logEvent("SecondaryUI", "ReviewPopUp", "Delete");

          this.dismiss();
        }
        return true;

      case R.id.share_review:
        // The review may not be loaded yet
        if (extendedReview == null) {
          return true;
        }

        final ShareSheetFragment shareSheet = new ShareSheetFragment();
        shareSheet.setShareIntent(ReviewUtils.createShareIntent(productId, productTitle, extendedReview.getReviewId(), rootCategoryId, this.getContext()));
        shareSheet.show(getFragmentManager(), "ShareSheetFragment");

        TrackingManager.getInstance().logEvent("Share", "Review", extendedReview.getReviewId());

        return true;
    }

    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // These arguments are read here rather than in onCreateView, so they are available only once
    // the view exists.
    productId = getArguments().getString("product_id");
    rootCategoryId = getArguments().getString("root_category_id");
    productTitle = getArguments().getString("product_title");

    averageRatingView = (LinearLayout) view.findViewById(R.id.review_average_rating);
    reviewEditText = (EditText) view.findViewById(R.id.review_edit_text);
    charsLeftView = (TextView) view.findViewById(R.id.review_chars_left);
    postButton = (Button) view.findViewById(R.id.button_post_review);

    closeButton = view.findViewById(R.id.close_dialog_button);
    contextMenuButton = view.findViewById(R.id.review_context_menu);

    spinner = view.findViewById(R.id.review_spinner);

    TextView productTitleTextView = (TextView) view.findViewById(R.id.review_product_title);
    productTitleTextView.setText(productTitle);

    // Three cases: a full review is shown at once, a bare review is fetched by id, and a new
    // review needs a signed-in user.
    if (review != null)
    {
      if (review instanceof ExtendedReview)
      {
        extendedReview = (ExtendedReview)review;
        populateReview(view, extendedReview);
      }
      else
      {
        loadReview(view, review.getReviewId());
      }
    }
    else if ((isNewReview == true) && (currentUser != null))
    {
      reviewEditText.requestFocus();
      postButton.setText(getResources().getString(R.string.action_post));

      // The counter starts full, reading 300 left of 300.
      charsLeftView.setText(String.format(getResources().getString(R.string.review_max_chars_text),
          String.valueOf(300), String.valueOf(300)));

      ImageView userProfilePicture = (ImageView) view.findViewById(R.id.reviewer_user_image);
      ImageUtils.load(currentUser.getUserProfilePicture(), userProfilePicture);

      TextView userName = (TextView) view.findViewById(R.id.review_user_name);
      userName.setText(currentUser.getName());

      averageRatingView.setVisibility(View.GONE);
      contextMenuButton.setVisibility(View.GONE);
    }
    else
    {
      // Neither a review nor a signed-in user to write one: close the dialog
      Log.d("ReviewDialogFragment", "Cannot initialize review dialog fragment");
      // bindListeners below still runs before the delayed dismissal fires, so the layout views it
      // touches must exist even in this case.
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          ReviewDialogFragment.this.dismiss();
        }
      }, 100);
    }

    bindListeners();
  }

  private void bindListeners() {
    // Posting needs at least 20 characters; the counter counts down from 300
    attachCharCounter(reviewEditText, charsLeftView, 20, 300, postButton);

    postButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (reviewEditText != null)
        {
          // The text is captured before setSubmitting disables editing and is reused in the
          // failure log.
          final String reviewBodyText = reviewEditText.getText().toString();

          setSubmitting(true);

          ReviewManager.getInstance().createReview(productId, reviewBodyText, new ReviewManager.ResultCallback<ReviewOpResult>() {
            @Override
            public void onSuccess(ReviewOpResult result) {

              // The callback can arrive after the dialog is gone; onDestroy nulls postButton and
              // isAdded turns false after detaching, so both checks guard the UI work.
              if ((postButton != null) && (isAdded())) {
                String infoMessage = isNewReview
                    ? getResources().getString(R.string.info_review_created)
                    : getResources().getString(R.string.info_review_saved);

                NavigationManager.getInstance().showShortToast(infoMessage);
                setSubmitting(false);
                // The state-loss variant is used because this callback may run after the host has
                // saved its state.
                dismissAllowingStateLoss();
              }
            }

            @Override
            public void onFailure() {
              if ((postButton != null) && (isAdded())) {
                setSubmitting(false);

                Log.d("ReviewDialogFragment", "Error creating / updating review for productId =" +
                    productId + ", body text: "+reviewBodyText);
                NavigationManager.getInstance().showShortToastById(R.string.error_save_review);
              }
            }
          });

          TrackingManager.getInstance().logEvent("SecondaryUI", "ReviewPopUp", "Post");
        }
      }
    });

    if (closeButton != null)
    {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
          ReviewDialogFragment.this.dismiss();
        }
      });
    }

    contextMenuButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        // The popup is anchored to the tapped button, and this fragment handles its item clicks.
        PopupMenu popup = new PopupMenu(ReviewDialogFragment.this.getContext(), v);
        popup.setOnMenuItemClickListener(ReviewDialogFragment.this);
        popup.getMenuInflater().inflate(R.menu.menu_review, popup.getMenu());
        popup.show();
      }
    });
  }

  /**
   * Converts the HTML note to plain text, re-applies product links in the link color and puts the
   * result into the edit text with the cursor at the end; the counter uses the full length, so a
   * 120-character note shows 180 left of 300.
   */
  private void populateReview(View view, ExtendedReview eReview)
  {
    if (reviewEditText != null)
    {
      // Set the fields in the review view
      ImageView imageView = (ImageView) view.findViewById(R.id.reviewer_user_image);
      ImageUtils.load(eReview.getUserProfilePicture(), imageView);

      TextView userName = (TextView) view.findViewById(R.id.review_user_name);
      userName.setText(eReview.getUserName());

      ProductUtils.setRating(eReview.getUserRating().getValue(), averageRatingView);

      TextView reviewDate = (TextView) view.findViewById(R.id.review_date);
      reviewDate.setText(ProductUtils.formatDate(eReview.getReviewDate()));

      String plainText = Html.fromHtml(eReview.getReviewNote()).toString();
      int itcherLinkColor = ContextCompat.getColor(this.getActivity().getApplicationContext(), R.color.linkColor);
      SpannableStringBuilder finalSpannableText = ProductUtils.applyProductLinks(plainText, itcherLinkColor, rootCategoryId);

      // LinkMovementMethod makes the applied product links clickable inside the edit text.
      reviewEditText.setMovementMethod(LinkMovementMethod.getInstance());

      reviewEditText.setText(finalSpannableText);
      reviewEditText.setSelection(finalSpannableText.length());

      charsLeftView.setText(String.format(getResources().getString(R.string.review_max_chars_text),
          String.valueOf(300 - finalSpannableText.length()), String.valueOf(300)));

      postButton.setText(getResources().getString(R.string.action_save));
    }
  }

  /**
   * On success the fetched review is stored and shown; on failure the post button is disabled and
   * an error toast appears. Both paths check isAdded first.
   */
  private void loadReview(View view, String reviewId)
  {
    ReviewManager.getInstance().fetchReview(reviewId, new ReviewManager.ResultCallback<ExtendedReview>() {
      @Override
      public void onSuccess(ExtendedReview review) {
        if ((review != null) && (isAdded())) {
          // On success, the review is stored in the extendedReview field
          ReviewDialogFragment.this.extendedReview = review;
          populateReview(view, ReviewDialogFragment.this.extendedReview);
        }
      }

      @Override
      public void onFailure() {
        if ((reviewEditText != null) && (isAdded())) {
          postButton.setEnabled(false);
          Log.d("ReviewDialogFragment", "RetrofitError for getProductReview for reviewId=" + reviewId);
          NavigationManager.getInstance().showShortToastById(R.string.error_get_review);
        }
      }
    });
  }


  /**
   * Disables editing, posting and the menu and shows the spinner while a request is in flight; the
   * views must still be bound when it is called.
   */
  private void setSubmitting(boolean submitting)
  {
    reviewEditText.setEnabled(!submitting);
    postButton.setEnabled(!submitting);
    contextMenuButton.setEnabled(!submitting);
    if (submitting)
      spinner.setVisibility(View.VISIBLE);
    else
      spinner.setVisibility(View.GONE);
  }

  /**
   * Counts the trimmed length, so surrounding whitespace does not count toward the minimum: typing
   * "  hello  " counts 5, shows 295 left of 300 and keeps a 20-character minimum button disabled.
   */
  private void attachCharCounter(final EditText editText, final TextView charsLeftView, final int minChars, final int maxChars, final Button submitButton)
  {
    textWatcher = new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        //Default implementation left empty
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        int chars = s.toString().trim().length();
        charsLeftView.setText(String.format(getResources().getString(R.string.review_max_chars_text),
            String.valueOf(maxChars - chars), String.valueOf(maxChars)));
        if (submitButton != null)
        {
          submitButton.setEnabled(chars >= minChars);
        }
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        //Default implementation left empty
      }

    };
    editText.addTextChangedListener(textWatcher);
  }

  /**
   * The product id is taken from the review, so the review passed here must be non-null.
   */
  public static Bundle newArguments(Review review, String productTitle, String rootCategoryId) {
    Bundle arguments = new Bundle();
    arguments.putSerializable("review", review);
    arguments.putString("product_id", review.getProductId());
    arguments.putString("product_title", productTitle);
    arguments.putString("root_category_id", rootCategoryId);
    return arguments;
  }
}
