/*
 * Horizontal slider that pages a product's reviews from the main API, 30 at a time, when hosted in
 * a ProductDetailsActivity that has a product id. The constructor checks the host, then initialize
 * registers for review changes and installs a scroll listener, and loadReviews fetches the first
 * page. Further pages are requested as the user scrolls right near the end of the loaded items,
 * and any review change resets paging and reloads from the start. The loading, endReached and
 * offset fields are shared by the scroll listener, the request callback and the change handler,
 * and release undoes the registrations.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.adapters.ReviewsAdapter;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.ReviewManager;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.productinteraction.Review;
import com.talbelio.itcher.network.ApiClients;

import java.util.List;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A slider view for all of the reviews on a product page
 */

public class ReviewsSliderRecyclerView
        extends RecyclerView
        implements ReviewManager.ReviewChangeListener {

    /**
     * Page size sent to the API, and also the amount offset advances after each non-empty page.
     */
    private final static int REVIEW_PAGE_SIZE = 30;
    private boolean loading;
    private boolean endReached;
    /**
     * Index of the next review to request; 0 means the next response replaces the list and reports
     * the count.
     */
    private int offset;
    /**
     * Running total of rightward scroll in pixels, compared against the trigger point to decide
     * when to fetch the next page.
     */
    private int lastScrollX;
    private OnScrollListener scrollListener;
    private ReviewsAdapter adapter;
    private Vector<ReviewCountListener> countListeners = new Vector<>();

    @Override
    public void onReviewChanged(String productId, Review review, ReviewManager.ChangeType type) {
        // Resetting all three makes loadReviews treat the response as a first page, replacing the
        // adapter contents and scrolling back to the start.
        this.offset = 0;
        this.endReached = false;
        this.lastScrollX = 0;
        this.loadReviews();
    }

    @Override
    public void onCommentChanged(String productId, String userId) {
    }

    public interface ReviewCountListener {
        void onCountChanged(int newReviewCount);
    }

    public ReviewsSliderRecyclerView(Context context) {
        this(context, null);
    }

    public ReviewsSliderRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewsSliderRecyclerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);

        LinearLayoutManager layoutManager = new LinearLayoutManager(paramContext, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        setItemViewCacheSize(10);
        setNestedScrollingEnabled(false);
        // Without a product id there is nothing to fetch, so no listener is registered and no
        // request is made.
        if (getContext() instanceof ProductDetailsActivity && ((ProductDetailsActivity)getContext())
                .getProductId() != null) {
            initialize();
            loadReviews();
        }
    }

    private void initialize() {
        this.endReached = false;
        this.loading = false;
        this.offset = 0;

        ReviewManager.getInstance().addChangeListener(this);

        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only rightward scrolls count, and nothing accumulates while a request is pending
                // or after an empty page has set endReached.
                if (!endReached && !loading && dx > 0) {
                    int newScrollX = lastScrollX + dx;

                    int itemCount = 0;
                    if (adapter != null) {
                        itemCount = adapter.getItemCount();
                    }

                    if (itemCount > 0) {
                        View child = getChildAt(0);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                        int margin = 0;
                        if (params != null) {
                            margin = params.rightMargin;
                        }
                        // The first attached child's width plus its right margin is used as the
                        // width of every item.
                        int itemWidth = child.getWidth() + margin;
                        // Trigger point five items before the end. For example, items 300 px wide
                        // with 30 loaded give 300 × 25 = 7500, so once the running total passes
                        // 7500 px the next page is fetched. With five or fewer items the value is
                        // not positive and no load happens.
                        int offset = itemWidth * (itemCount - 5);
                        if (offset > 0 && newScrollX > offset) {
                            loadReviews();
                        }
                    }

                    lastScrollX = newScrollX;
                }
            }
        };
        this.addOnScrollListener(scrollListener);
    }

    /**
     * Clears count listeners, removes the scroll listener, detaches the adapter and unregisters
     * from ReviewManager, so review changes no longer trigger reloads here.
     */
    public void release() {
        if (this.countListeners != null) {
            this.countListeners.clear();
        }

        if (this.scrollListener != null) {
            this.removeOnScrollListener(this.scrollListener);
            this.scrollListener = null;
        }

        this.setAdapter(null);
        this.adapter = null;

        ReviewManager.getInstance().removeChangeListener(this);
    }

    public void addCountListener(ReviewCountListener listener) {
        this.countListeners.add(listener);
    }

    public void removeCountListener(ReviewCountListener listener) {
        this.countListeners.remove(listener);
    }

    private void loadReviews() {
        if (getContext() != null && getContext() instanceof ProductDetailsActivity) {
            final ProductDetailsActivity context = (ProductDetailsActivity)getContext();

            // Set before the request so the scroll listener does not start a second one while this
            // one is in flight.
            this.loading = true;
            ApiClients.getMainApi().getProductReviews(context
                            .getProductId(), this.offset, REVIEW_PAGE_SIZE,
                    new Callback<List<ExtendedReview>>() {
                        @Override
                        public void success(List<ExtendedReview> reviews, Response response) {
                            loading = false;
                            if (reviews.size() > 0) {
                                if (offset == 0) {
                                    // Show the slider view here because when we have zero reviews, we hide the whole thing
                                    setVisibility(View.VISIBLE);

                                    // Listeners get the size of this first page only, so the
                                    // reported count is at most REVIEW_PAGE_SIZE.
                                    for (ReviewCountListener listener : countListeners) {
                                        listener.onCountChanged(reviews.size());
                                    }

                                    // The adapter is created on the first successful load; later
                                    // first-page loads reuse it, scrolling to position 0 before
                                    // swapping in the new reviews.
                                    if (adapter == null) {
                                        adapter = new ReviewsAdapter(reviews,
                                                context, context.getRootCategoryId(),
                                                context.getProductTitle());
                                        setAdapter(adapter);
                                    } else {
                                        RecyclerView.LayoutManager layoutManager = getLayoutManager();
                                        if (layoutManager instanceof LinearLayoutManager) {
                                            ((LinearLayoutManager)layoutManager).scrollToPosition(0);
                                        }
                                        adapter.replaceReviews(reviews);
                                    }
                                } else if (adapter != null) {
                                    adapter.addReviews(reviews);
                                }
                                // Advanced by the page size rather than by reviews.size(), so a
                                // short page still moves the offset by 30.
                                offset += REVIEW_PAGE_SIZE;
                            } else {
                                if (offset == 0) {
                                    // Hide the view here when we first load if we have no reviews
                                    setVisibility(View.GONE);
                                    for (ReviewCountListener listener : countListeners) {
                                        listener.onCountChanged(0);
                                    }
                                }
                                // An empty page stops scroll-triggered loading until
                                // onReviewChanged clears this flag.
                                endReached = true;

                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Clearing the flag without advancing offset lets a later scroll
                            // request the same page again; network-kind failures show no toast.
                            loading = false;
                            if (error.getKind() != RetrofitError.Kind.NETWORK) {
                                NavigationManager.getInstance().showShortToastById(
                                        R.string.error_product_description_load_reviews);
                            }
                        }
                    });
        } else {
            Log.d("ReviewsSliderRecycler", "loadReviews: null context or not a ProductDetailsActivity instance");
        }
    }
}
