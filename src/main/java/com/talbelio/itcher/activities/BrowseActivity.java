/*
 * Home listing screen that shows a category tree, switches to a search mode from the app bar, and
 * walks new users through a chain of intro dialogs. onResume picks which intro dialog to show, and
 * the dismiss callbacks chain them: type 0 leads to type 1, and dismissing type 1 schedules a type
 * 3 reminder. The introPending flag gates these dialogs. A rating footer under the list appears
 * only for root categories the user has not yet loved.
 */
package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.CategoryFilterWidget;
import com.talbelio.itcher.fragments.CategorySelectListener;
import com.talbelio.itcher.fragments.CategoryWidget;
import com.talbelio.itcher.fragments.IntroDialogFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.utils.SearchHistoryUtils;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.widgets.ItcherAppBarLayout;
import com.talbelio.itcher.views.widgets.RatingProgressFooter;

public class BrowseActivity extends ProductListingActivity implements ItcherAppBarLayout.SearchTriggerListener, IntroDialogFragment.DismissListener, CategorySelectListener {

    private static final String TAG = BrowseActivity.class.getSimpleName();

    private RatingProgressFooter ratingFooter;
    /**
     * Cleared whenever an intro dialog is shown and set again after one is dismissed; onResume and
     * the delayed reminder skip showing a dialog while it is false.
     */
    private boolean introPending = true;

    /**
     * Accepts only an intent with action itcher:browse that carries both categoryId and
     * categoryName; a missing categoryChildCount defaults to Integer.MAX_VALUE. Otherwise returns
     * false without touching the widget, so the caller can fall back to the root category.
     */
    private boolean handleIntent(Intent intent) {
        if (intent != null && "itcher:browse".equals(intent.getAction())) {
            String categoryId = intent.getStringExtra("categoryId");
            String categoryName = intent.getStringExtra("categoryName");
            int categoryItemsBehind = intent.getIntExtra("categoryChildCount", Integer.MAX_VALUE);
            if (categoryId != null && categoryName != null) {
                categoryWidget.attachToRecycler(CategoryWidget.WidgetType.BROWSE, recyclerView, CategoryWidget.createDescriptor(categoryId, categoryName, categoryItemsBehind), this);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the type-1 intro dialog for the current parent category and clears introPending;
     * onResume and the type-0 dismissal both lead here.
     */
    private void updateSideMenu() {
        introPending = false;
        IntroDialogFragment dialogFragment = IntroDialogFragment.newInstance(1, categoryWidget.getCurrentParentId());
        dialogFragment.setDismissListener(this);
        dialogFragment.show(getSupportFragmentManager(), "IntroDialogFragment");
    }

    /**
     * Shows the footer only when the current parent is a root category with neither a recorded
     * love entry nor a loved flag. An IllegalStateException from the managers is logged and leaves
     * hideFooter true, so the footer ends up hidden rather than stale.
     */
    private void updateRatingFooter() {
        boolean hideFooter = true; // No progress footer by default

        try {
            // Get progress view and update it
            if (categoryWidget != null) {
                if (CategoryManager.getInstance().isRootCategory(categoryWidget.getCurrentParentId()) && !RatingManager.getInstance().isCategoryLovedRecorded(categoryWidget.getCurrentParentId()) && !RatingManager.getInstance().isCategoryLoved(categoryWidget.getCurrentParentId())) {
                    ratingFooter.setRootCategoryId(categoryWidget.getCurrentParentId());
                    ratingFooter.updateProgress();
                    ratingFooter.setVisibility(View.VISIBLE);
                    hideFooter = false;
                }
            } else {
                Log.d(TAG, "Cannot toggle rating progress footer: category widget is null");
            }
        } catch(IllegalStateException e) {
            Log.d(TAG, "Cannot toggle rating progress footer: " + e.getMessage());
        }

        if (ratingFooter != null && hideFooter) {
            ratingFooter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Go to a specific page if necessary, otherwise initialize to most upper category
        if (!handleIntent(getIntent())) {
            Log.d(TAG, "handleIntent() was not valid, initializing category widget");
            categoryWidget.attachToRecycler(CategoryWidget.WidgetType.BROWSE, recyclerView, null, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set application bar and the correct behavior
        appBarLayout.setBarType(ItcherAppBarLayout.BarType.SEARCH);
        appBarLayout.setOnSearchTriggerListener(this);

        // View init
        ratingFooter = (RatingProgressFooter)findViewById(R.id.rating_progress_footer);
        // Registering the footer as a change listener lets it follow category changes; the null
        // check tolerates a layout without the footer view.
        if (ratingFooter != null) {
            categoryWidget.addChangeListener(ratingFooter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The boolean result is ignored: an intent that fails validation leaves the current
        // category as it was.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Intro handling applies only to users with their own details. Branch one: a pending
            // intro with zero ratings and no parent category (null or empty) shows the type-0
            // dialog, whose category picks go straight to the widget. Branch two: a root category
            // that is not loved and has no ratings opens the type-1 dialog. Otherwise the footer
            // is refreshed after 300 ms on the main looper.
            if (UserManager.hasOwnUserDetails()) {
                if (introPending && RatingManager.getInstance().getRatingCount() < 1 && (categoryWidget.getCurrentParentId() == null || "".equals(categoryWidget.getCurrentParentId()))) {
                    //mostra il primo dialog
                    IntroDialogFragment dialog_1 = IntroDialogFragment.newInstance(0, null);
                    dialog_1.setCategorySelectListener(categoryWidget);
                    dialog_1.setDismissListener(this);
                    dialog_1.show(getSupportFragmentManager(), "IntroDialogFragment");
                    introPending = false;
                } else if (introPending && CategoryManager.getInstance().isRootCategory(categoryWidget.getCurrentParentId()) && !RatingManager.getInstance().isCategoryLoved(categoryWidget.getCurrentParentId()) && RatingManager.getInstance().getCategoryRatingCount(categoryWidget.getCurrentParentId()) == 0) {
                    updateSideMenu();
                } else {
                    // Update UI with delay
                    Handler delayHandler = new Handler(Looper.getMainLooper());
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            updateRatingFooter();
                        }
                    }, 300);
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from any manager call above makes the activity recreate
            // itself instead of continuing with partial state.
            Log.d(TAG, "Managers are null due to the activity having been in background mode for a long time...force re-creation");
            recreate();
        }
    }

    @Override
    public void onAfterDismiss(int dialogType) {
        // Dismissing any dialog other than type 1 re-arms introPending. For type 1 the footer is
        // refreshed and a reminder is scheduled for 15000 ms later; introPending is set true right
        // after scheduling, so the reminder shows unless another dialog cleared the flag
        // meanwhile. Example: dismiss type 1 with zero ratings, wait 15 s, and dialog type 3
        // appears and clears the flag; its own dismissal sets it true again.
        if (dialogType != 1) {
            introPending = true;
        } else {
            updateRatingFooter();

            // Start a delayed task here
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                public void run() {
                    if (RatingManager.getInstance().getRatingCount() < 1 && introPending) {
                        //mostra il dialog specifico
                        try {
                            // By the time the delayed task runs the widget may be gone or fragment
                            // transactions refused; the null check and the IllegalStateException
                            // catch skip the reminder then.
                            if (categoryWidget != null) {
                                IntroDialogFragment dialog2 = IntroDialogFragment.newInstance(3, categoryWidget.getCurrentParentId());
                                dialog2.setDismissListener(BrowseActivity.this);
                                dialog2.show(getSupportFragmentManager(), "IntroDialogFragment");
                                introPending = false;
                            }
                        } catch (IllegalStateException e) {
                            Log.d(TAG, "Cannot open rate items reminder: " + e.getMessage());
                        }
                    }
                }
            }, 15000);
            introPending = true;
        }
    }

    @Override
    public void onSearchVisibilityChanged(boolean hidden) {
        // A true flag shows the filter widget with its categories cleared and hides the category
        // widget. A false flag, when the list is not in browse mode, first reattaches the category
        // widget at its current category and then shows it.
        if (categoryFilterWidget != null && categoryFilterWidget.getView() != null) {
            categoryFilterWidget.clearCategories();
            categoryFilterWidget.getView().setVisibility(hidden ? View.VISIBLE : View.GONE);
            categoryFilterWidget.setHidden(!hidden);
        }
        if (categoryWidget != null && categoryWidget.getView() != null) {
            if (!hidden && !ProductRecyclerView.ListType.BROWSE.equals(recyclerView.getType())) {
                categoryWidget.attachToRecycler(CategoryWidget.WidgetType.BROWSE, recyclerView, categoryWidget.getCurrentCategory(), null);
            }
            categoryWidget.getView().setVisibility(hidden ? View.GONE : View.VISIBLE);
            categoryWidget.setVisible(hidden);
        }
    }

    @Override
    public void onSearchSubmitted(String searchQuery, String categoryId) {
        if (searchQuery != null) {
            // Queries shorter than two characters only raise a toast: "a" is rejected, "ab"
            // proceeds. A null query is ignored without any message.
            if (searchQuery.length() < 2) {
                NavigationManager.getInstance().showShortToastById(R.string.warning_search_query_too_short);
            } else {
                // The filter widget is attached in search mode only when the list is not already a
                // search list, so repeated searches reuse the attachment.
                if (!recyclerView.getType().equals(ProductRecyclerView.ListType.SEARCH)) {
                    categoryFilterWidget.attach(CategoryFilterWidget.WidgetType.SEARCH, recyclerView);
                }
                // Save this query to the local recent searches
                String currentUserId = UserManager.getInstance().getOwnUserId();
                SearchHistoryUtils.addSearchEntry(currentUserId, searchQuery);

                recyclerView.setSearchTerm(searchQuery);
                Log.d(TAG, "Received valid search query: " + searchQuery);
                TrackingManager.getInstance().logEvent("CoreUI", "Trigger search", searchQuery);
                categoryFilterWidget.clearCategories();
                categoryFilterWidget.applyCategory(categoryId);
            }
        }
    }

    @Override
    public void onCategorySelected(CategoryWidget.CategoryDescriptor descriptor) {
        categoryWidget.onCategorySelected(descriptor);
    }

    @Override
    public void onBeforeDismiss(int dialogType) {
        // Type 0 leads into the type-1 dialog through updateSideMenu, type 1 refreshes the footer,
        // and other types need nothing before dismissal.
        switch (dialogType) {
            case 0:
                updateSideMenu();
                break;
            case 1:
                updateRatingFooter();
                break;
            default:
                // Nothing to do here
                break;
        }
    }
}
