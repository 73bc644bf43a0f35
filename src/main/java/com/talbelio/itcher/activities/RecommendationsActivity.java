package com.talbelio.itcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.fragments.CategoryWidget;
import com.talbelio.itcher.fragments.CoupleRecsHighlightDialog;
import com.talbelio.itcher.fragments.FilterHighlightDialog;
import com.talbelio.itcher.fragments.IntroDialogFragment;
import com.talbelio.itcher.fragments.RecommendationNavWidget;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.utils.ProductUtils;
import com.talbelio.itcher.views.widgets.ItcherAppBarLayout;
import com.talbelio.itcher.views.widgets.ViewHandler;

import java.util.List;

/**
 * Recommendations listing screen. The three flags are static, so they outlive any single instance
 * and are shared by every instance of this screen.
 */
public class RecommendationsActivity extends ProductListingActivity {

	// when set, a new intent carrying no category resets the screen to the recommendations root
	private static boolean reloadOnNewIntent;
	// set when the post-fresh recommendations intro should be offered on the next resume
	private static boolean introPending;
	// true while the post-fresh intro trigger is displayed; holds back the tab highlighters
	private static boolean introShown;
	/**
	 * Each scroll listener is kept so it is attached at most once per instance. After it detaches
	 * itself the field stays non-null, so this instance never attaches it again.
	 */
	private RecyclerView.OnScrollListener filterScrollListener;
	private RecyclerView.OnScrollListener coupleRecsScrollListener;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Internal method used to handle intents received on the recommendations screen.
	 *
	 * @param intent the received intent, may be null
	 * @return true if the intent contains a valid category and set the activity accordingly to load up its products
	 */
	private boolean handleIntent5(Intent intent) {
		// A null intent, or one with another action, falls through to false. So does an intent
		// missing either the id or the name.
		if (intent != null)
			if ("itcher:recommendations"
					.equals(intent.getAction())) {
				String categoryId = intent.getStringExtra("categoryId");
				String categoryName = intent.getStringExtra("categoryName");
				int level = intent.getIntExtra("categoryChildCount", Integer.MAX_VALUE);
				// attaching new category to the screen's nav widget
				if (categoryId != null && categoryName != null) {
					((RecommendationNavWidget) categoryWidget).initWithPreselectedRootCategory(CategoryWidget.WidgetType.RECOMMENDATIONS, recyclerView,
							categoryId, this);
					// A category was applied, so a later intent without a category will not reset
					// the screen until the flag is set again.
					reloadOnNewIntent = false;
					return true;
				}
			}
		return false;
	}

	/**
	 * Arms the reset that onNewIntent performs for intents that carry no category.
	 */
	public static void setReloadOnNewIntent(boolean reloadOnNewIntent) {
		RecommendationsActivity.reloadOnNewIntent = reloadOnNewIntent;
	}

	/**
	 * Static, so the intro is offered on the next resume of any instance. The flag is cleared only
	 * when the intro dialog is actually shown.
	 */
	public static void markIntroPending() {
		introPending = true;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// falling back to the root recommendations when the intent carries no category
		if (!handleIntent5(getIntent())) {
			Log.d("RecommendationsActivity", "handleIntent() was not valid, initializing category widget");
			((RecommendationNavWidget) categoryWidget).initWithPreselectedRootCategory(CategoryWidget.WidgetType.RECOMMENDATIONS, recyclerView, null, this);
		}
	}

	@Override
	protected void bindCategoryWidget() {
		// Must be a RecommendationNavWidget; the casts in onCreate, onDestroy and
		// hasActiveCategory rely on it.
		categoryWidget = (RecommendationNavWidget) getSupportFragmentManager().findFragmentById(R.id.recommendations_nav_widget);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// wiring the nav widget and the app bar to each other
		appBarLayout.setBarType(ItcherAppBarLayout.BarType.RECOMMENDATIONS);
		// The cast throws ClassCastException unless the app bar is a FiltersListener.
		RecommendationNavWidget widget = (RecommendationNavWidget) categoryWidget;
		appBarLayout.addViewClickListener(widget);
		widget.setFiltersListener((RecommendationNavWidget.FiltersListener) appBarLayout);
		// init list refresh handler
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is hidden as soon as reload() returns, and the recommendations
				// notification is cleared on every pull.
				recyclerView.reload();
				NavigationManager.getInstance().clearRecommendationsNotification();
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pending pixels are fired before the widget and app bar are unwired.
		ProductUtils.firePendingRecommendationPixels();
		// cleaning up listeners & watchers
		RecommendationNavWidget widget = (RecommendationNavWidget) categoryWidget;
		// Undoes the wiring made in onCreate.
		appBarLayout.removeViewClickListener(widget);
		widget.clearFiltersListener(appBarLayout);
		// clearing up local stuff
		filterScrollListener = null;
		coupleRecsScrollListener = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A category intent always wins. Otherwise the screen resets only while reloadOnNewIntent
		// is set. getIntent() keeps returning the first intent, since setIntent is not called.
		if (!handleIntent5(intent) && reloadOnNewIntent) {
			resetToRecommendations();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// displaying the post-fresh recommendation intro trigger if it was requested
		if (introPending) {
			// Set before the trigger lookup; it holds back both tab highlighters until the intro
			// dialog is dismissed.
			introShown = true;
			// setting up the post-fresh recommendation intro hook
			final View trigger = findViewById(R.id.post_recommendations_trigger);
			// safety check
			if (trigger != null) {
				trigger.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Manager lookups throw IllegalStateException when uninitialized; the
							// catch below then skips this click.
							if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.RECOMMENDATIONS)) {
								// do not display this intro message if it has already been displayed
								if (introPending) {
									IntroDialogFragment introDialog = IntroDialogFragment.newInstance(4, null);
									introDialog.setDismissListener(new IntroDialogFragment.DismissListener() {
										@Override
										public void onAfterDismiss(int region) {
											// making the trigger disappear when the intro dialog has been dismissed
											trigger.setVisibility(View.GONE);
											introShown = false;
										}

										@Override
										public void onBeforeDismiss(int region) {
										}
									});
									introPending = false;
									introDialog.show(getSupportFragmentManager(), "IntroDialogFragment");
								}
							}
						} catch (IllegalStateException e) {
							Log.d("RecommendationsActivity", "Skipped display of post-fresh recs intro dialog caused by uninitialized managers");
						}
					}
				});
				// trying to automatically launch the post-fresh intro if there has been no interaction over the 10 seconds following its display
				final int initialCount = RatingManager.getInstance().getRatingCount();
				// 10000 ms = 10 s. Posted on the main looper, so performClick runs on the UI
				// thread.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// auto-launching only if the trigger is still visible and the user has not rated anything meanwhile
							if (trigger.getVisibility() == View.VISIBLE && initialCount >= RatingManager.getInstance().getRatingCount())
								trigger.performClick();
						} catch (IllegalStateException e) {
							Log.d("RecommendationsActivity", "Skipped auto-trigger of post-fresh recommendations intro modal due to uninitialized managers");
						}
					}
				}, 10000);
				// making the trigger visible
				trigger.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_recommendations);
	}

	@Override
	protected void setListingBackground() {
		View listing = findViewById(R.id.listing_frame_layout);
		if (listing != null)
			listing.setBackgroundColor(ContextCompat.getColor(this, R.color.recommendations_listing_background_color));
	}

	/**
	 * Attaches the couple-recs highlighter listener, only while that highlighter is still eligible
	 * to show.
	 */
	public void updateSideMenu() {
		if (CoupleRecsHighlightDialog.shouldShow()) {
			// avoid multiple scroll listeners being attached
			if (coupleRecsScrollListener == null) {
				coupleRecsScrollListener = new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
						// Passing null lets the manager allocate the array, one entry per span;
						// only the first span is tested.
						int[] visibles = manager.findFirstCompletelyVisibleItemPositions(null);
						// With 2 items per row the threshold is 2*12+1 = 25, so it fires once
						// position 25 is fully visible.
						int lastSafePosition = getResources().getInteger(R.integer.product_listing_items_per_row) * 12 + 1;
						// position-based visibility & scroll direction conditions
						if (visibles[0] >= lastSafePosition && dy > 0)
							// only while no intro is displayed and a category is active
							if (!introShown)
								if (hasActiveCategory()) {
									recyclerView.stopScroll();
									// The second argument false expands the app bar without
									// animation.
									appBarLayout.setExpanded(true, false);
									recyclerView.stopScroll();
									// trying to show the tab highlighter
									CoupleRecsHighlightDialog.showIfEligible(appBarLayout.getCoupleRecsHighlighter());
									// detaching the scroll listener
									recyclerView.removeOnScrollListener(this);
								}
					}
				};
				recyclerView.addOnScrollListener(coupleRecsScrollListener);
			}
		}
	}

	/**
	 * Attaches a scroll listener that triggers the filter tab highlighter once the user scrolled far enough.
	 */
	public void attachFilterListener() {
		if (FilterHighlightDialog.shouldShow()) {
			// avoid multiple scroll listeners being attached
			if (filterScrollListener == null) {
				filterScrollListener = new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
						int[] visibles = manager.findFirstCompletelyVisibleItemPositions(null);
						// With 2 items per row: 2*15+1 = 31, later than the couple-recs threshold
						// of 25 in the same listing.
						int lastSafePosition = getResources().getInteger(R.integer.product_listing_items_per_row) * 15 + 1;
						// only reacting while scrolling down past the threshold and no intro is displayed
						if (visibles[0] >= lastSafePosition && dy > 0 && !introShown) {
							recyclerView.stopScroll();
							appBarLayout.setExpanded(true, false);
							recyclerView.stopScroll();
							// trying to show the tab highlighter
							FilterHighlightDialog.showIfEligible(appBarLayout.getFilterHighlighter());
							// detaching the scroll listener
							recyclerView.removeOnScrollListener(this);
						}
					}
				};
				recyclerView.addOnScrollListener(filterScrollListener);
			}
		}
	}

	/**
	 * False when no widget is bound; otherwise the widget's detachListeners() result decides.
	 */
	public boolean hasActiveCategory() {
		return categoryWidget != null && ((RecommendationNavWidget) categoryWidget).detachListeners();
	}

	public void resetToRecommendations() {
		((RecommendationNavWidget) categoryWidget).initWithPreselectedRootCategory(CategoryWidget.WidgetType.RECOMMENDATIONS, recyclerView, null, this);
		appBarLayout.setExpanded(true);
		recyclerView.scrollTo(0, 0);
		categoryWidget.setRootVisible(true, true);
		// Cleared so the next category-less intent does not trigger another reset.
		reloadOnNewIntent = false;
	}

	/**
	 * Filters must be set before reload() so the reload uses them.
	 */
	public void setRecommendationFilterIds(List<String> ids) {
		recyclerView.setEnabledRecommendationFilterIds(ids);
		recyclerView.reload();
	}
}
