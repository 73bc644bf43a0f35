package com.talbelio.itcher.views.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ReviewDialogFragment;
import com.talbelio.itcher.fragments.dialogs.AddToListFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.RatingManager.Rating;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.productinteraction.ReviewOpResult;
import com.talbelio.itcher.models.products.ListingProduct;
import com.talbelio.itcher.models.products.Product;
import com.talbelio.itcher.models.products.ProfileProduct;
import com.talbelio.itcher.network.ItcherRecommendationsPoller;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.RetrofitError;

/**
 * widget which displays rating bulbs and embeds a review button
 */

public class ProductActionsBar extends LinearLayout implements View.OnClickListener, ReviewManager.ReviewChangeListener, UserListManager.ListChangeListener {

    // kind of action to apply: create / update / delete
    public enum RatingAction {
        CREATE, UPDATE, DELETE
    }

    /*===============================================================================================================*
     *                                                C O N S T A N T S                                              *
     *===============================================================================================================*/

    private static final String TAG = "ProductActionsBar";

    /*===============================================================================================================*
     *                                            M E M B E R   V A R I A B L E S                                    *
     *===============================================================================================================*/

    // Views
    private List<ItcherRatingBulb> favoriteWidgets;
    private AddToListWidget addToListButton;
    private Button reviewButton;

    // Dependencies
    private WeakReference<AppCompatActivity> activityRef;

    // Data
    private Product product;            // product related to this action bar
    private Rating currentRating;       // current rating for the displayed product
    private boolean loading;            // we are waiting for the result of an operation

    private OnClickListener reviewClickListener;
    private OnClickListener addToListClickListener;

    private String listSource;
    private String listSourceId;


    /*===============================================================================================================*
     *                                               MEMBER ACCESSORS                                                *
     *===============================================================================================================*/

    public Rating getCurrentRating() {
        return currentRating;
    }

    /*===============================================================================================================*
     *                                                CONSTRUCTORS                                                   *
     *===============================================================================================================*/

    public ProductActionsBar(Context context) {
        this(context, null);
    }

    public ProductActionsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductActionsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /*===============================================================================================================*
     *                                                W I D G E T   L I F E C Y C L E                                *
     *===============================================================================================================*/

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered while attached and removed on detach, so list changes reach only bars that
        // are on screen.
        UserListManager.getInstance().addListener(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        UserListManager.getInstance().removeListener(this);
    }



    /*===============================================================================================================*
     *                                              SETTERS/INITIALIZATION                                           *
     *===============================================================================================================*/

    public void setActivityReference(final AppCompatActivity activity) {
        // Held weakly so the bar does not keep the activity alive. Passing null clears it.
        this.activityRef = activity != null ? new WeakReference<>(activity) : null;
    }


    /**
     * set the product related to this action bar
     */
    public void setProductDescriptor(final Product product) {
        this.product = product;
        // Requires a non-null product. The rating comes from RatingManager for this product id, so
        // the bulbs reflect what the manager holds.
        this.currentRating = RatingManager.getInstance().getUserRating(product.getProductId());

        refreshRatingBulbs();
        refreshReviewButton();
    }

    /**
     * set tag for the review button
     */
    public void setReviewButtonParams(final Review review) {
        // Stored under R.string.tag_review, where the review click listener reads it.
        this.reviewButton.setTag(R.string.tag_review, review);
    }

    /*===============================================================================================================*
     *                                                LISTENERS/CALLBACKS                                            *
     *===============================================================================================================*/


    /**
     * click listener applied on the rating bulbs (inherited from OnClickListener)
     */
    @Override
    public void onClick(final View v) {

        // cancel rating operation if a previous operation is still running
        if (loading) {
            return;
        }

        if (v instanceof ItcherRatingBulb && product != null) {
            ItcherRatingBulb bulb = (ItcherRatingBulb) v;
            // No rating yet creates one without feedback. Tapping the lit rating removes it.
            // Tapping any other bulb updates it, with an undo snackbar anchored on the bulb.
            if (currentRating == null) {
                applyRating(bulb.getRating(), RatingAction.CREATE, false, v);
            } else if (bulb.getRating().equals(currentRating)) {

                // check for a review when attempting to delete a rating
                final Review review = ReviewManager.getInstance().getReview(product.getProductId());
                // A review exists, so deleting the rating first goes through a confirmation that
                // deletes the review.
                if (review != null) {
                    confirmDeleteReview(review);
                } else {
                    applyRating(null, RatingAction.DELETE, true, v);
                }

            } else {
                applyRating(bulb.getRating(), RatingAction.UPDATE, true, v);
            }
        }
    }


    @Override
    public void onListAdded(UserListDescriptor list) {
        // no relevant for rating
    }

    @Override
    public void onListUpdated(String listId, UserListDescriptor list) {
        // no relevant for rating
    }

    @Override
    public void onListDeleted(String listId) {
        // no relevant for rating
    }

    @Override
    public void onNotInterestedAdded(List<String> products) {
        // no relevant for rating
    }

    @Override
    public void onNotInterestedRemoved(List<String> products) {
        // no relevant for rating
    }

    @Override
    public void onProductsAdded(String listId, List<String> products) {
        if (product != null && products.contains(product.getProductId())) {
            // change of list does not though change number of items marked if 'Not interested' list is impacted
            if (!UserListManager.getInstance().isNotInterested(listId)) {
                adjustListCount(true);
            }
        }
    }

    @Override
    public void onProductsRemoved(String listId, List<String> products) {
        if (product != null && products.contains(product.getProductId())) {
            // change of list does not though change number of items marked if 'Not interested' list is impacted
            if (!UserListManager.getInstance().isNotInterested(listId)) {
                adjustListCount(false);
            }
        }
    }


    /**
     * user wrote / deleted / updated a review
     *
     * @param productId
     */
    @Override
    public void onReviewChanged(String productId, Review review, ReviewManager.ChangeType changeType) {
        if (product != null && productId.equals(product.getProductId())) {
            // refresh review button
            refreshReviewButton();
        }
    }


    /**
     * user deleted a comment
     *
     * @param productId
     * @param commentId
     */
    @Override
    public void onCommentChanged(String productId, String commentId) {
        // if deletion of a comment occurred successfully, we must delete its associated review
        if (product != null && productId != null && commentId != null && productId.equals(product.getProductId())) {

            // delete a review only if we are not currently in the process of deleting it already
            if (!ReviewManager.getInstance().isDeletePending(commentId)) {

                // delete the review associated to a deleted comment
                ReviewManager.getInstance().deleteReview(productId, commentId, new ReviewManager.ResultCallback<ReviewOpResult>() {

                    /**
                     * callback invoked when the user successfully deleted its review: update the UI in consequence
                     * @param result result of the operation: message, category + new product rating
                     */
                    @Override
                    public void onSuccess(ReviewOpResult result) {
                        NavigationManager.getInstance().showShortToastById(R.string.info_review_deleted);
                        refreshReviewButton();
                    }

                    /**
                     * callback invoked when a failure occurred during review deletion
                     */
                    @Override
                    public void onFailure() {
                        NavigationManager.getInstance().showShortToastById(R.string.error_delete_review);
                        Log.d(TAG, "Failed to delete review for product " + productId);
                    }

                });
            }
        }
    }


    /*===============================================================================================================*
     *                                                 PRIVATE METHODS                                               *
     *===============================================================================================================*/


    /**
     * adjust the number displayed in the 'add to list' widget
     *
     * @param   increment   ,   decrement if false
     */
    private void adjustListCount(final boolean increment) {
        // adjust number of list containing the product when the number of marked items does not depend on the 'not interested' list associated
        if (addToListButton != null) {
            // Decrement floors at 0. A count of 0 stays 0 when a removal arrives.
            int count = increment ? addToListButton.getCount() + 1 : Math.max(addToListButton.getCount() - 1, 0);
            addToListButton.setCount(count);
        }
    }


    /**
     * run a rating operation depending on provided parameters
     *
     * @param rating            ,   optional in case of a rating  deletion
     * @param action            ,   kind of action to apply
     * @param showFeedback      ,   display feedback to the user in case of a success (toast or snackbar if in a detail view)
     * @param snackbarAnchor    ,   view to which anchor the snackbar (we will fetch the root view for permanent object)
     */
    private void applyRating(final Rating rating, final RatingAction action, final boolean showFeedback, final View snackbarAnchor) {

        if (product != null) {
            final String productId = product.getProductId();
            final String rootCategoryId = product.getRootCategoryId();

            // Every path below clears loading: each success, each error, and the branches that
            // skip the API. A new branch must do the same, or onClick ignores all further taps.
            setLoading(true);

            switch (action) {
                case CREATE:

                    RatingManager.getInstance().createUserRating(productId, rating, new RatingManager.ResultCallback<Rating>() {
                        @Override
                        public void onSuccess(Rating rating) {
                            currentRating = rating;
                            refreshRatingBulbs();
                            setLoading(false);

                            // Only for a loved root category. Polling starts only when
                            // tryRecordLovedCategory returns false.
                            if (RatingManager.getInstance().isCategoryLoved(rootCategoryId)) {
                                boolean reloadPending = RatingManager.getInstance().tryRecordLovedCategory(rootCategoryId, false);
                                if (!reloadPending) {
                                    ItcherRecommendationsPoller.startPolling(getContext());
                                }
                            }
                        }

                        @Override
                        public void onError(RetrofitError error) {
                            setLoading(false);
                            NavigationManager.getInstance().showShortToastById(R.string.error_rating_creation_failure);
                            Log.d(TAG, "Failed to create rating for product " + productId);
                        }
                    });
                    break;
                case UPDATE:

                    // adjust the application of rating according to current rating (by-pass of the API if we didn't record a previous user rating)
                    if (RatingManager.getInstance().getUserRating(productId) != null) {

                        RatingManager.getInstance().updateUserRating(productId, rating, new RatingManager.ResultCallback<Rating>() {
                            @Override
                            public void onSuccess(Rating rating) {
                                // The snackbar must be shown before currentRating changes, because
                                // showRatingSnackbar captures the current value as the rating that
                                // undo restores.
                                if (showFeedback && snackbarAnchor != null) {
                                    // display an action bar notification
                                    showRatingSnackbar(RatingAction.UPDATE, snackbarAnchor);
                                }
                                currentRating = rating;
                                refreshRatingBulbs();
                                setLoading(false);
                            }

                            @Override
                            public void onError(RetrofitError error) {
                                setLoading(false);
                                NavigationManager.getInstance().showShortToastById(R.string.error_rating_update_failure);
                                Log.d(TAG, "Failed to update rating for product " + productId);
                            }
                        });

                    } else {
                        setLoading(false);
                    }

                    break;
                case DELETE:

                    // adjust the application of rating according to current rating (by-pass of the API if we didn't record a previous user rating)
                    if (RatingManager.getInstance().getUserRating(productId) != null) {

                        RatingManager.getInstance().deleteUserRating(productId, new RatingManager.ResultCallback<Rating>() {
                            @Override
                            public void onSuccess(Rating rating) {
                                // As in UPDATE, the snackbar is built while currentRating still
                                // holds the deleted rating, so undo can create it again. Without
                                // an anchor the user gets a toast instead and has no undo.
                                if (showFeedback && snackbarAnchor != null) {
                                    // display an action bar notification
                                    showRatingSnackbar(RatingAction.DELETE, snackbarAnchor);
                                } else {
                                    // simple toast notification
                                    NavigationManager.getInstance().showShortToastById(R.string.info_rating_deleted);
                                }
                                currentRating = null;
                                refreshRatingBulbs();
                                setLoading(false);
                            }

                            @Override
                            public void onError(RetrofitError error) {
                                setLoading(false);
                                NavigationManager.getInstance().showShortToastById(R.string.error_rating_deletion_failure);
                                Log.d(TAG, "Failed to delete rating for product " + productId);
                            }
                        });
                    } else {
                        setLoading(false);
                    }
                    break;

            }
        }
    }


    /**
     * refresh the rating bulbs according to current rating
     */
    private void refreshRatingBulbs() {
        // No rating maps to -1, so every bulb whose value is 0 or more goes dark. Example with
        // bulbs valued 1 to 5 and a rating of 3: bulbs 1 to 3 light and 4 and 5 do not.
        final int ratingVal = currentRating != null ? currentRating.getValue() : -1;
        for (ItcherRatingBulb bulb : favoriteWidgets) {
            if (bulb.getRating().getValue() <= ratingVal) {
                bulb.setLighting(true);
            } else {
                bulb.setLighting(false);
            }
        }
    }


    public void refreshListButton() {
        // The add-to-list button gets no listener and no count until this is called.
        if (addToListButton != null) {
            setupAddToListAction();
        }
    }

    /**
     * reviewButton is used without a null check here, so the inflated layout must provide it
     * whenever a non-listing product is set.
     */
    public void refreshReviewButton() {
        // we didn't yet set the product for this widget (lazy initialization scheme for the product); also we can't review products when in the product listing context
        if (product != null && !(product instanceof ListingProduct)) {
            final Review review = ReviewManager.getInstance().getReview(product.getProductId());
            if (review != null) {

                // hide the review button for products belonging to the review list
                if (product instanceof ProfileProduct && ((ProfileProduct) product).getUserReview() != null && NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.OWN_REVIEWS)) {
                    reviewButton.setVisibility(View.GONE);
                } else {
                    // view and/or edit a review
                    reviewButton.setText(getResources().getText(R.string.action_view_my_review));
                    // Keyed tag read by the review click listener. A null tag opens the dialog to
                    // write a new review.
                    reviewButton.setTag(R.string.tag_review, review);
                    reviewButton.setActivated(true);
                    reviewButton.setEnabled(true);
                    reviewButton.setVisibility(View.VISIBLE);
                }

            } else {

                if (RatingManager.getInstance().getUserRating(product.getProductId()) != null) {

                    reviewButton.setText(getResources().getText(R.string.action_write_a_review));
                    reviewButton.setTag(R.string.tag_review, null);
                    reviewButton.setEnabled(true);
                    reviewButton.setActivated(false);
                    reviewButton.setVisibility(View.VISIBLE);
                } else {
                    // hide the review button when the current product has not been rated yet by the current user
                    reviewButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * define click listener for the review button, depending on the review action to perform (write a review / view and edit my review)
     */
    private void setupReviewButton() {

        reviewClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (product != null) {

                    final Review review = (Review) v.getTag(R.string.tag_review);

                    // open the review dialog
                    ReviewDialogFragment dialog = new ReviewDialogFragment();
                    dialog.setArguments(ProductUtils.createReviewBundle(review, product.getProductId(), product.getProductName(), product.getRootCategoryId()));
                    // Requires setActivityReference to have been called with an activity that is
                    // still alive when the button is tapped.
                    dialog.show(activityRef.get().getSupportFragmentManager(), "ReviewDialogFragment");

                }

            }
        };
        reviewButton.setOnClickListener(reviewClickListener);

    }

    /**
     * define click listener for the 'add to list' button, depending on the product for which we are displaying the action bar
     */
    private void setupAddToListAction() {
        // Requires a product. product is dereferenced here without a check, so call
        // refreshListButton only after setProductDescriptor.
        if (UserManager.hasOwnUserDetails()) {

            // fetch the lists containing this product
            UserListManager.getInstance().getUserListsForProduct(product.getProductId(), new UserListManager.ListsCallback() {

                @Override
                public void onSuccess(Collection<UserListDescriptor> userListDescriptors) {
                    if (addToListButton != null) {

                        // The count shown is the number of user lists that currently contain the
                        // product.
                        addToListButton.setCount(userListDescriptors.size());

                        // The listener is built once and reused. It reads product and the list
                        // source fields at click time, so later setters take effect.
                        if (addToListClickListener == null) {
                            addToListClickListener = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog opens only after setListSource has supplied both
                                    // values and the activity is still alive and not finishing.
                                    if (product != null && listSource != null && listSourceId != null && activityRef != null
                                            && activityRef.get() != null && !activityRef.get().isFinishing()) {
                                        AddToListFragment.newInstance(product, listSourceId, listSource).show(activityRef.get().getSupportFragmentManager(), "AddToListFragment");
                                    }
                                }
                            };
                        }
                        addToListButton.setOnClickListener(addToListClickListener);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if (product != null) {
                        Log.d(TAG, "Failed to load user lists for product " + product.getProductId());
                    }
                }

            });

        } else {

            // Without own user details, the button leads to the splash screen instead of the list
            // dialog.
            addToListClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // redirect to splash screen
                    NavigationManager.getInstance().redirectToSplash();
                }
            };

            addToListButton.setOnClickListener(addToListClickListener);
        }
    }


    /**
     * update components state when a rating operation is occurring or has terminated
     */
    private void setLoading(boolean loading) {
        // Bulbs mirror the loading state.
        this.loading = loading;
        for (ItcherRatingBulb bulb : favoriteWidgets) {
            bulb.setLoading(loading);
        }
    }

    /**
     * display a snackbar to the user depending on the rating action applied
     */
    private void showRatingSnackbar(final RatingAction action, final View view) {

        View snackBarRoot = null;

        if (view != null && view.getRootView() != null && view.getRootView().findViewById(android.R.id.content) != null) {

            // get the root view (the one after the ContentView)
            snackBarRoot = ((ViewGroup) view.getRootView().findViewById(android.R.id.content)).getChildAt(0);

        }

        if (snackBarRoot != null) {

            // declare the undo listener
            final Rating previousRating = currentRating;
            // Undo reverses the action. A deletion is undone by creating the previous rating
            // again, and an update by updating back to the previous rating.
            final RatingAction revertedAction = action.equals(RatingAction.DELETE) ? RatingAction.CREATE : RatingAction.UPDATE;

            Snackbar snackbar = Snackbar.make(snackBarRoot, getResources().getString(action.equals(RatingAction.DELETE) ? R.string.info_rating_deleted : R.string.info_rating_updated),
                    7000).setAction(R.string.action_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo passes no feedback and no anchor, so undoing never opens another undo
                    // snackbar.
                    applyRating(previousRating, revertedAction, false, null);
                }
            });
            snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.lightTextColor));


            // adjust Snackbar appearance here
            View layout = snackbar.getView();
            // show() sits inside the try. If the layout params are not FrameLayout params or
            // styling fails, the snackbar is not shown at all and only a log line remains.
            try {

                // modify final gravity
                final FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) layout.getLayoutParams());
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layout.setLayoutParams(layoutParams);

                // set background and height
                layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.itcher_blue));

                layout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_height));
                layout.setPadding(0, 0, 0, this.getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_bottom_padding));

                snackbar.show();

            } catch (RuntimeException exc) {
                Log.d(TAG, "An error occurred while showing the snackbar");
            }

        } else {
            Log.d(TAG, "Cannot create undo snackbar: missing target");
        }
    }


    /**
     * confirm deletion of the user review when attempting to delete the user rating
     */
    private void confirmDeleteReview(final Review review) {

        // do not confirm deletion if an operation is already occurring for the given review
        if (ReviewManager.getInstance().isDeletePending(review.getReviewId())) {
            return;
        }

        if (product != null) {

            final String productId = product.getProductId();

            // confirm deletion of the current review
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.ItcherInfoDialog);
            builder.setTitle(getResources().getString(R.string.delete_rating_confirmation_title));
            builder.setMessage(getResources().getString(R.string.delete_rating_confirmation_message));
            // Not cancelable, so the dialog ends only through one of its two buttons.
            builder.setCancelable(false);

            // YES --> effectively delete the user review
            builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // launch the operation of deleting the user review
                    setLoading(true);

                    ReviewManager.getInstance().deleteReview(productId, review.getReviewId(), new ReviewManager.ResultCallback<ReviewOpResult>() {

                        /**
                         * callback invoked when the user successfully deleted its review: process the delete action for the related rating
                         *
                         * @param result result of the operation: message, category + new product rating
                         */
                        @Override
                        public void onSuccess(ReviewOpResult result) {
                            // The rating is deleted only after the review deletion succeeds.
                            // applyRating sets loading again and shows a toast, because no anchor
                            // is passed.
                            applyRating(null, RatingAction.DELETE, false, null);
                        }

                        /**
                         * callback invoked when a failure occurred during review deletion
                         */
                        @Override
                        public void onFailure() {
                            setLoading(false);
                            NavigationManager.getInstance().showShortToastById(R.string.error_delete_review);
                            Log.d(TAG, "Failed to delete review for product " + productId);

                            // upon failure, the Rating stays active
                        }

                    });
                }
            });

            // No
            builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Nothing was started on this path, so loading is released to keep the bulbs
                    // usable.
                    setLoading(false);
                    dialog.cancel();
                }
            });


            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            int colorBlue = ContextCompat.getColor(getContext(), R.color.itcher_blue);

            // Buttons are available only once the dialog is shown, so the colors are applied after
            // show().
            final Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setTextColor(colorBlue);
            final Button n = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            n.setTextColor(colorBlue);
        }

    }


    /**
     * initialize the view
     */
    private void initView(Context context) {

        // Inflated without a parent and added afterwards as the single child of this layout.
        View view = inflate(context, R.layout.product_actions_bar, null);

        // review button
        reviewButton = (Button) view.findViewById(R.id.review_button);
        // setupReviewButton runs only when the layout has a review button.
        if (reviewButton != null) {
            setupReviewButton();
        }

        // 'Add to list' button'
        addToListButton = (AddToListWidget) view.findViewById(R.id.list_button);

        favoriteWidgets = new ArrayList<>();

        for (View widget : ViewUtils.findViewsWithTag((ViewGroup) view, getResources().getString(R.string.tag_rating_bulb), true)) {
            // Every view tagged as a rating bulb gets the click listener. Only ItcherRatingBulb
            // instances are tracked for lighting and loading, and onClick ignores the rest.
            widget.setOnClickListener(ProductActionsBar.this);
            if (widget instanceof ItcherRatingBulb) {
                favoriteWidgets.add((ItcherRatingBulb) widget);
            } else {
                Log.d(TAG, "view is not an instance fo ItcherRatingBulb");
            }
        }

        addView(view);
    }


    /*===============================================================================================================*
     *                                                    PUBLIC METHODS                                             *
     *===============================================================================================================*/

    /**
     * set product using product ID, product name and root category ID
     */
    public void setProductFromIds(final String productId, final String productName, final String rootCategoryId) {
        // A plain Product, not a ListingProduct, so the review button can appear for it.
        Product product = new Product();
        product.setProductId(productId);
        product.setRootCategoryId(rootCategoryId);
        product.setProductName(productName);

        setProductDescriptor(product);
    }


    /**
     * set the data related to the list source in which this widget is placed
     */
    public void setListSource(final String source, final String sourceId) {

        listSource = source;
        listSourceId = sourceId;
    }
}
