/*
 * Shows a bar of category filter buttons, each with a result count, above a ProductRecyclerView,
 * and refetches the list for whichever category is clicked. attach binds the fragment to a
 * recycler and a WidgetType and must follow onCreateView, since it uses rootView and headerText.
 * Counts come from search metadata for SEARCH, from the profile user's rating set for USER_RATINGS
 * or from review category counts for USER_REVIEWS, and every source is built into a map that
 * renderCategoryButtons turns into buttons. A scroll listener slides the bar away when scrolling
 * down and back when scrolling up or reaching the top, and layout changes move the recycler to the
 * bar's bottom edge.
 */
package com.talbelio.itcher.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.models.categories.TopLevelCategory;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.models.ratings.UserRating;
import com.talbelio.itcher.models.search.SearchMetadata;
import com.talbelio.itcher.models.user.UserRatingSet;
import com.talbelio.itcher.utils.Counter;
import com.talbelio.itcher.utils.ViewUtils;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.widgets.CategoryFilter;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.RetrofitError;

/**
 * The fragment registers itself as each listener interface it implements, in attach, and removes
 * these registrations in onDestroyView.
 */
public class CategoryFilterWidget extends Fragment implements ProductRecyclerView.ProductLoadListener, View.OnLayoutChangeListener, ProductRecyclerView.SearchMetadataListener, RatingManager.RatingListener, ReviewManager.ReviewChangeListener {

    /**
     * Downward scroll delta in pixels above which a visible bar is hidden; the upward direction
     * uses a fixed -300 in onScrolled instead.
     */
    private static final int ANIM_THRESHOLD = 70;

    private static final String TAG = "CategoryFilterWidget";

    private ProductRecyclerView recyclerView;
    private ViewGroup categoryList;
    private TextView headerText;
    /**
     * hidden is set from outside and only blocks the show path; animating stays true while the
     * hide animation runs, and onScrolled ignores events during that time.
     */
    private boolean hidden, animating;

    private View.OnClickListener categoryClickListener;
    /**
     * An empty string stands for the "all" button, whose category id is "".
     */
    private String selectedCategoryId;
    private WidgetScrollListener scrollListener;
    private View rootView;
    private WidgetType widgetType;

    public enum WidgetType {
        SEARCH,
        USER_LIST,
        USER_RATINGS,
        USER_REVIEWS
    }

    /**
     * Asynchronously fetches per-category counts for the profile user of the attached recycler and
     * renders them. Each callback first checks isAdded and headerText, so a result that arrives
     * after the view is destroyed is dropped. Only counts for known root categories are kept, so
     * with ratings under roots A, A and B the map becomes A=2 and B=1.
     */
    private void loadProfileFilters() {
        if (widgetType.equals(WidgetType.USER_RATINGS)) {

            RatingManager.getInstance().fetchRatingSet(recyclerView.getProfileUserId(), new RatingManager.ResultCallback<UserRatingSet>() {
                @Override
                public void onSuccess(UserRatingSet ratings) {
                    if (isAdded() && headerText != null) {
                        // Tallies the valid ratings per root category of the rated product;
                        // invalid ratings are not counted.
                        Iterator<UserRating> it = ratings.getRatingSet().iterator();
                        final ConcurrentHashMap<String, Counter> counts = new ConcurrentHashMap<>();
                        while (it.hasNext()) {
                            UserRating rating = it.next();
                            if (rating.isValidRating()) {
                                final String ratedRootCategoryId = rating.getRatedProductRootCategoryId();
                                // skip categories that are not known
                                if (CategoryManager.getInstance().isRootCategory(ratedRootCategoryId)) {
                                    if (!counts.containsKey(ratedRootCategoryId)) {
                                        counts.put(ratedRootCategoryId, new Counter(1));
                                    } else {
                                        counts.get(ratedRootCategoryId).increment();
                                    }
                                }
                            }
                        }

                        // With nothing countable, the buttons and the header are hidden. The header
                        // is set after rendering because renderCategoryButtons hides it for
                        // non-search types.
                        if (!counts.isEmpty()) {
                            renderCategoryButtons(counts);
                            headerText.setText(getResources().getString(R.string.label_filter_by_category));
                            headerText.setVisibility(View.VISIBLE);
                        } else {
                            categoryList.setVisibility(View.GONE);
                            headerText.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onError(RetrofitError error) {
                    // On failure only a log line is written, so any buttons already shown stay as
                    // they were.
                    if (recyclerView != null)
                        Log.d(TAG, "An error occurred while fetching the ratings for user " + recyclerView.getProfileUserId() + ", skipping filter bar initialization");
                }
            });
        }
        else if (widgetType.equals(WidgetType.USER_REVIEWS)) {
            ReviewManager.getInstance().fetchCategoryCounts(recyclerView.getProfileUserId(), new ReviewManager.ResultCallback<List<Pair<String, Integer>>>() {
                @Override
                public void onSuccess(List<Pair<String, Integer>> result) {
                    if (isAdded() && headerText != null) {
                        final ConcurrentHashMap<String, Counter> counts = new ConcurrentHashMap<>();
                        // Review counts arrive already tallied, so each pair is stored as is; a
                        // later pair with the same id overwrites an earlier one rather than adding
                        // to it.
                        for (Pair<String, Integer> categoryCountPair : result) {
                            if (CategoryManager.getInstance().isRootCategory(categoryCountPair.first)) {
                                counts.put(categoryCountPair.first, new Counter(categoryCountPair.second));
                            }
                        }
                        if (!counts.isEmpty()) {
                            renderCategoryButtons(counts);
                            headerText.setText(getResources().getString(R.string.label_filter_by_category));
                            headerText.setVisibility(View.VISIBLE);
                        } else {
                            categoryList.setVisibility(View.GONE);
                            headerText.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (recyclerView != null)
                        Log.d(TAG, "An error occurred while fetching the review counts for user " + recyclerView.getProfileUserId() + ", skipping filter bar initialization");
                }
            });
        }
        else {
            Log.d(TAG, "Unexpected widget type " + widgetType + ", cannot initialize profile filters");
        }

    }

    /**
     * Each removal is guarded by a null check, so this is harmless when attach never ran.
     */
    private void unregisterListeners() {

        if (rootView != null) {
            rootView.removeOnLayoutChangeListener(this);
        }

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeProductLoadListener(this);
        }
    }

    /**
     * Clicking the button that is already selected does nothing; the "all" button has id "" and is
     * non-null, so it can still be chosen.
     */
    private void initClickListener() {
        categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryFilter b = (CategoryFilter) v;
                final String clickedCategoryId = b.getCategoryId();
                // new category selected
                if (clickedCategoryId != null && !clickedCategoryId.equals(selectedCategoryId)) {
                    applyCategory(clickedCategoryId);
                }
            }
        };
    }

    /**
     * Finds the tagged child views inside categoryList and sets the selection on each one's
     * parent, so the tagged view must sit directly inside a CategoryFilter or the cast throws
     * ClassCastException.
     */
    private void refreshSelection() {
        // refresh selection
        List<View> foundViews = ViewUtils.findViewsWithTag(categoryList, getResources().getString(R.string.tag_button_filter), true);

        for (View v : foundViews) {
            CategoryFilter filter = (CategoryFilter) v.getParent();

            if (filter != null) {
                filter.setSelection(filter.getCategoryId().equals(selectedCategoryId));
            }
        }
    }

    /**
     * With a retained instance the fragment object survives while its views are re-inflated, and
     * because onDestroyView clears recyclerView and widgetType, attach has to be called again
     * after each new view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.fragment_category_filter_widget, container, false);
        categoryList = (ViewGroup) rootView.findViewById(R.id.category_widget_list);
        headerText = (TextView) rootView.findViewById(R.id.category_filter_header);
        animating = false;
        initClickListener();
        scrollListener = new WidgetScrollListener(this);
        return rootView;
    }

    /**
     * unregisterListeners runs before recyclerView and rootView are cleared, because it needs both
     * to remove the listeners. The manager removals sit in a try block whose IllegalStateException
     * is swallowed, so a throwing getInstance does not stop super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        unregisterListeners();
        widgetType =  null;
        rootView = null;
        categoryList = null;
        headerText = null;
        selectedCategoryId = null;
        recyclerView = null;
        if (scrollListener != null) {
            scrollListener.release();
            scrollListener = null;
        }

        categoryClickListener = null;
        try {
            RatingManager.getInstance().removeListener(this);
            ReviewManager.getInstance().removeChangeListener(this);
        }
        catch (IllegalStateException ex) {
            // ignored
        }
        super.onDestroyView();
    }

    /**
     * The bar's new bottom edge becomes the recycler's y, so the list starts just under the bar.
     * The move is immediate when the top did not change, which is a pure height change, and
     * animated otherwise; for example, bottom going from 120 to 180 with top still 0 sets y to 180
     * at once.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (recyclerView == null)
            return;
        translateRecycler(bottom, top == oldTop);
    }

    /**
     * Formats the term into the header string and shows it; for SEARCH, renderCategoryButtons
     * later replaces this text once counts arrive.
     */
    @Override
    public void onSearchTerm(String term) {
        if (headerText != null) {
            headerText.setText(String.format(getResources().getString(R.string.search_no_results_title_placeholder), term));
            headerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null id is treated as "" and so selects "all". For profile types the counts are also
     * reloaded after the fetch starts, so the buttons follow the current data. Needs a prior
     * attach, since widgetType is dereferenced.
     */
    public void applyCategory(String clickedCategoryId) {
        if (clickedCategoryId == null) {
            clickedCategoryId = "";
        }

        setSelectedCategory(clickedCategoryId);

        if (this.widgetType.equals(WidgetType.USER_RATINGS) || this.widgetType.equals(WidgetType.USER_REVIEWS)) {
            this.loadProfileFilters();
        }
    }

    /**
     * Removes the buttons and empties the header text but leaves both views' visibility unchanged.
     */
    public void clearCategories() {
        if (categoryList != null) {
            categoryList.removeAllViews();
        }
        if (headerText != null) {
            headerText.setText("");
        }
    }

    /**
     * The id is stored before fetching and refreshing, because refreshSelection compares each
     * button against selectedCategoryId.
     */
    private void setSelectedCategory(String clickedCategoryId) {
        selectedCategoryId = clickedCategoryId;
        recyclerView.fetchProducts(selectedCategoryId, true);
        refreshSelection();
    }

    /**
     * Does nothing when the recycler is already at y; otherwise it sets the position directly or
     * animates translationY toward y.
     */
    public void translateRecycler(int y, boolean immediate) {
        if (recyclerView.getY() != y) {
            if (immediate) {
                recyclerView.setY(y);
            } else {
                recyclerView.animate().translationY(y);
            }
        }
    }

    /**
     * Holds the fragment only weakly, so the recycler keeping this listener does not keep a strong
     * reference to the fragment; release clears the reference.
     */
    private static class WidgetScrollListener extends RecyclerView.OnScrollListener {

        private WeakReference<CategoryFilterWidget> widgetRef;

        public WidgetScrollListener(CategoryFilterWidget widget) {
            this.widgetRef = new WeakReference<>(widget);
        }

        public void release() {
            if (this.widgetRef != null) {
                this.widgetRef.clear();
                this.widgetRef = null;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A show happens on a fast upward scroll (dy below -300) or at the top, and only when
            // the bar is GONE; at the top it snaps in without animating. A hide happens when dy is
            // above ANIM_THRESHOLD and the bar is VISIBLE: the recycler is animated back to y 0
            // and the bar fades out upward, so dy=-350 while the bar is GONE fades it in, and
            // dy=80 while it is VISIBLE hides it.
            if (this.widgetRef.get() != null && !widgetRef.get().animating) {
                final boolean scrolledToTop = widgetRef.get().recyclerView.isScrolledToTop();
                // scrolling up, out of the threshold range, widget is not visible
                if ((dy < -300 || scrolledToTop) && widgetRef.get().rootView.getVisibility() == View.GONE) {
                    widgetRef.get().animateVisibility(true, !scrolledToTop);
                }
                // scrolling down, out of the threshold range, widget is visible
                else if (dy > ANIM_THRESHOLD && widgetRef.get().rootView.getVisibility() == View.VISIBLE) {
                    widgetRef.get().translateRecycler(0, false);
                    widgetRef.get().animateVisibility(false, true);
                }
            }
        }
    }

    /**
     * Needs onCreateView to have run, since rootView and headerText are used. The profile types
     * hide the header until counts arrive, and only SEARCH subscribes to search metadata.
     * USER_LIST gets a list type but no count source, so no buttons are built for it.
     */
    public void attach(WidgetType widgetType, ProductRecyclerView recyclerView) {
        this.widgetType = widgetType;

        this.recyclerView = recyclerView;
        rootView.addOnLayoutChangeListener(this);

        switch (widgetType) {
            case USER_LIST:
                this.recyclerView.setType(ProductRecyclerView.ListType.USER_LIST);
                break;
            case USER_RATINGS:
                headerText.setVisibility(View.GONE);
                this.recyclerView.setType(ProductRecyclerView.ListType.USER_RATINGS);
                break;
            case USER_REVIEWS:
                headerText.setVisibility(View.GONE);
                this.recyclerView.setType(ProductRecyclerView.ListType.USER_REVIEWS);
                break;
            case SEARCH:
                this.recyclerView.setType(ProductRecyclerView.ListType.SEARCH);
                this.recyclerView.addSearchMetadataListener(this);
                break;
            default:
                Log.d(TAG, "Unsupported widget type: " + widgetType);
                break;
        }

        this.recyclerView.addOnScrollListener(scrollListener);
        this.recyclerView.addProductLoadListener(this);

        // These manager registrations make rating or review changes trigger loadProfileFilters for
        // the matching type.
        if (widgetType != null && widgetType.equals(WidgetType.USER_RATINGS)) {
            RatingManager.getInstance().addListener(this);
        }
        if (widgetType != null && widgetType.equals(WidgetType.USER_REVIEWS)) {
            ReviewManager.getInstance().addChangeListener(this);
        }
    }

    /**
     * Load results are only logged.
     */
    @Override
    public void onLoadStatus(ProductRecyclerView.ProductLoadListener.LoadStatus loadResult) {
        Log.d(TAG, "received LoadingResult outcome " + loadResult.toString());
    }

    /**
     * First drops keys that are not root categories; removing while iterating the key set works
     * because ConcurrentHashMap iterators do not throw ConcurrentModificationException. If nothing
     * remains, the existing buttons stay and only the selection is refreshed.
     */
    private void renderCategoryButtons(final ConcurrentHashMap<String, Counter> counts) {

        if (categoryList != null) {

            Iterator<String> it = counts.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                if (!CategoryManager.getInstance().isRootCategory(key)) {
                    counts.remove(key);
                }
            }

            if (!counts.isEmpty()) {
                int sumResults = 0;

                // With counts B=3, A=2, C=0 and root order A, B, C, this builds All(5), A(2) and
                // B(3), with "all" inserted at index 0.
                categoryList.removeAllViews();

                // Buttons follow the order of getRootCategories, not map order. Zero counts
                // get no button and add nothing to the total.
                for (TopLevelCategory category : CategoryManager.getInstance().getRootCategories()) {
                    final String categoryId = category.getCategoryId();
                    if (counts.containsKey(categoryId)) {
                        final int categoryCount = counts.get(categoryId).intValue();
                        if (categoryCount > 0) {
                            sumResults += categoryCount;
                            CategoryFilter b = new CategoryFilter(getContext());
                            b.setCategoryId(categoryId);
                            b.setCategoryResultsCount(categoryCount);
                            b.setOnClickListener(categoryClickListener);
                            categoryList.addView(b);
                        }
                    }
                }

                CategoryFilter filterAll = new CategoryFilter(getContext());
                filterAll.setCategoryId("");
                filterAll.setCategoryResultsCount(sumResults);
                filterAll.setOnClickListener(categoryClickListener);
                // The final refreshSelection call applies the selection for selectedCategoryId to
                // every button, including this one.
                filterAll.setSelected(true);
                categoryList.addView(filterAll, 0);
                categoryList.setVisibility(View.VISIBLE);

                // Only SEARCH keeps the header here, filled with the total and the recycler's
                // search term; profile callbacks set their own header afterward.
                headerText.setVisibility(widgetType.equals(WidgetType.SEARCH) ? View.VISIBLE : View.GONE);

                if (widgetType.equals(WidgetType.SEARCH)) {
                    headerText.setText(String.format(
                            getResources().getString(R.string.search_results_placeholder), sumResults, recyclerView.getSearchTerm()
                    ));
                }
            }
        }
        refreshSelection();
    }

    /**
     * When counts are null or empty, the bar and header are hidden. headerText is not checked
     * separately, since both views are set and cleared together.
     */
    @Override
    public void onSearchMetadata(SearchMetadata metadata) {
        if (metadata.getPerCategoryCounts() != null && !metadata.getPerCategoryCounts().isEmpty()) {
            final ConcurrentHashMap<String, Counter> counts = new ConcurrentHashMap<>();
            for (String key : metadata.getPerCategoryCounts().keySet()) {
                // Search counts are copied into Counter objects, so the same renderCategoryButtons
                // path handles every source.
                counts.put(key, new Counter(metadata.getPerCategoryCounts().get(key)));
            }
            renderCategoryButtons(counts);
        }
        else {
            if (categoryList != null) {
                categoryList.setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only changes future show attempts; a bar that is already visible is not hidden by this call.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Showing sets animating back to false at once, so only a hide blocks onScrolled. A hide
     * slides the bar up by its own height while fading it out.
     */
    private void animateVisibility(boolean appear, boolean animate) {
        this.animating = true;

        if (appear) {
            if (!hidden) {
                rootView.setVisibility(View.VISIBLE);
                if (animate) {
                    rootView.animate().translationY(0).alpha(1.0f);
                } else {
                    rootView.setTranslationY(0);
                    rootView.setAlpha(1.0f);
                }
            }
            animating = false;
        } else {
            /* hide animation */
            rootView.animate().translationY(-rootView.getHeight()).alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            /* set to GONE once fully faded out */
                            // check if still retained before acting on it
                            if (rootView != null) {
                                // The bar becomes GONE only if the fade really reached zero alpha;
                                // if a show animation interrupted it, the bar is kept VISIBLE.
                                int visibility = (rootView.getAlpha() == 0.0f) ? View.GONE : View.VISIBLE;
                                rootView.setVisibility(visibility);

                                animating = false;
                            }


                        }
                    });
        }
    }

    /**
     * The changed ratings are not inspected; any change reloads the whole count set for
     * USER_RATINGS.
     */
    @Override
    public void onRatingsChanged(List<Pair<String, RatingManager.Rating>> changedRatings) {
        if (widgetType != null && widgetType.equals(WidgetType.USER_RATINGS)) {
            loadProfileFilters();
        }
    }

    /**
     * Any review change reloads the counts for USER_REVIEWS, whatever the product or change type.
     */
    @Override
    public void onReviewChanged(String productId, Review review, ReviewManager.ChangeType changeType) {
        if (widgetType != null && widgetType.equals(WidgetType.USER_REVIEWS)) {
            loadProfileFilters();
        }
    }

    /**
     * Comment changes do not affect category counts, so nothing happens here.
     */
    @Override
    public void onCommentChanged(String reviewId, String comment) {

    }
}
