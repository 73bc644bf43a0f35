/*
 * Shows the social news feed in a staggered grid and pages it in from FollowManager as the user
 * scrolls. reload starts a fetch, optionally from a cleared list, and the scroll listener calls
 * loadMore when the scroll position nears the end of the loaded rows. Each fetch asks for 5
 * entries from itemOffset. The shared callback replaces or appends rows, advances the offset and
 * reports a LoadStatus to registered FeedListeners. The loading and reachedEnd flags stop
 * overlapping or pointless fetches, and taps on products, users or reviews open the matching
 * screen or dialog.
 */
package com.talbelio.itcher.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.CommentDialog;
import com.talbelio.itcher.activities.ReviewDialogFragment;
import com.talbelio.itcher.activities.UserFeedsActivity;
import com.talbelio.itcher.adapters.NewsListingAdapter;
import com.talbelio.itcher.decorations.ViewTypeSpacingDecoration;
import com.talbelio.itcher.managers.FollowManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.models.productinteraction.ExtendedReview;
import com.talbelio.itcher.models.products.Product;
import com.talbelio.itcher.models.social.SocialFeedResult;
import com.talbelio.itcher.models.social.SocialUser;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.List;
import java.util.Vector;

public class NewsRecyclerView extends RecyclerView {

    /**
     * Callers register through addFeedListener; each listener is told the outcome of every fetch,
     * and SUCCESS_NO_ITEMS means a fetch came back empty.
     */
    public interface FeedListener {
        enum LoadStatus {
            ERROR, SUCCESS, SUCCESS_NO_ITEMS
        }
        void onStatusChanged(LoadStatus status);
    }

    private NewsListingAdapter adapter;
    private NewsListingAdapter.NewsListingListener adapterListener;
    /**
     * Running vertical scroll distance in pixels, built from the dy of each scroll event; it is
     * compared against maxOffset to decide when to page and is reset by reload(true).
     */
    private int scrollOffset;

    private FollowManager.FollowCallback<List<SocialFeedResult>> feedCallback;

    /**
     * Feed position of the next page. Zero means the next result is the first page, which replaces
     * the list instead of appending to it.
     */
    private int itemOffset;
    /**
     * Set once a fetch returns nothing; scroll paging then stops until reload(true) clears it.
     */
    private boolean reachedEnd;
    /**
     * Set in loadMore and cleared in both callback branches, so the scroll listener never starts a
     * second fetch while one is in flight.
     */
    private boolean loading;

    /**
     * Set to null by release, which is why every loop over the listeners checks for null first.
     */
    private Vector<FeedListener> feedListeners;

    public NewsRecyclerView(Context context) {
        this(context, null);
    }

    public NewsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setHasFixedSize(true);
        setItemViewCacheSize(10);

        // The column count comes from a resource, so it can differ by screen configuration; the
        // same integer is used again when computing maxOffset.
        android.support.v7.widget.StaggeredGridLayoutManager gridLayoutManager
                = new StaggeredGridLayoutManager(
                        getContext().getResources().getInteger(R.integer.news_feed_listing_items_per_row),
                        StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout move items between columns to close gaps left by items of uneven height.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        setLayoutManager(gridLayoutManager);
        addItemDecoration(new ViewTypeSpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.news_feed_listing_grid_spacing)));

        itemOffset = 0;
        feedListeners = new Vector<>();

        scrollOffset = 0;
        reachedEnd = false;
        loading = false;

        setUpListeners();
        createFeedCallback();
    }

    /**
     * Only toggles the host activity's loading indicator when the host is a UserFeedsActivity,
     * then forces a redraw and relayout; it does not change the loading field that guards paging.
     */
    public void setLoading(boolean loading) {
        if (getContext() instanceof UserFeedsActivity) {
            ((UserFeedsActivity) getContext()).setLoadingVisible(loading);
        }
        invalidate();
        requestLayout();
    }

    public void addFeedListener(FeedListener listener) {
        if (null != feedListeners && null != listener) {
            feedListeners.add(listener);
        }
    }

    /**
     * Listeners are cleared first so a fetch that finishes later finds a null list and notifies no
     * one; the adapter is destroyed and dropped, so a late success is ignored.
     */
    public void release() {
        if (null != feedListeners) {
            feedListeners.clear();
            feedListeners = null;
        }

        if (null != adapter) {
            adapter.destroy();
            adapterListener = null;
            adapter = null;
        }

        setAdapter(null);
        feedCallback = null;
    }

    private void setUpListeners() {
        // The view must be inflated with an Activity context, otherwise this cast throws during
        // construction.
        final Activity activity = (Activity) getContext();

        adapterListener = new NewsListingAdapter.NewsListingListener() {
            @Override
            public void onProductClick(Product product) {
                Bundle bundle = new Bundle();
                bundle.putString("detail:id", product.getProductId());
                bundle.putString("detail:root_category_id", product.getRootCategoryId());
                // The header background is requested at full display width and a fixed resource
                // height, so selectImage can pick the image variant that best fits that size.
                final DisplayUtils.Size backgroundImageSize = new DisplayUtils.Size(
                        DisplayUtils.getDisplaySize(activity).width,
                        Math.round(getResources().getDimension(R.dimen.product_listing_background_image_height))
                );
                bundle.putString("detail:header:background_image", ImageUtils.selectImage(
                        product.getImages(),
                        ImageUtils.ImageStyle.BACKGROUND,
                        backgroundImageSize
                ).url);
                final DisplayUtils.Size insetImageSize = new DisplayUtils.Size(
                        Math.round(activity.getResources().getDimension(R.dimen.product_listing_inset_image_width)),
                        Math.round(activity.getResources().getDimension(R.dimen.product_listing_inset_image_height))
                );
                bundle.putString("detail:header:inset_image", ImageUtils.selectImage(
                        product.getImages(),
                        ImageUtils.ImageStyle.INSET,
                        insetImageSize
                ).url);
                bundle.putString("detail:header:title", product.getProductName());
                bundle.putDouble("detail:average_rating", product.getProductAverageRating());
                bundle.putString("detail:subcategories", ProductUtils.joinCategoryNames(
                        product.getCategories(), 2));

                NavigationManager.getInstance().navigate(
                        NavigationManager.Destination.PRODUCT_DETAILS,
                        bundle,
                        false
                );
            }

            @Override
            public void onUserClick(SocialUser user) {
                Bundle bundle = new Bundle();
                bundle.putString("profile:userId", user.getUserId());

                NavigationManager.getInstance().navigate(
                        NavigationManager.Destination.PROFILE, bundle, true);
            }

            @Override
            public void onReviewClick(ExtendedReview review, String productName, String contentImage) {
                // The review dialog needs a support fragment manager, so the tap does nothing
                // unless the host is an AppCompatActivity.
                if (getContext() instanceof android.support.v7.app.AppCompatActivity) {
                    CommentDialog dialog = new CommentDialog();

                    dialog.setArguments(ReviewDialogFragment.newArguments(review, productName, contentImage)
                    );

                    dialog.show(((android.support.v7.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "CommentActivity");
                }
            }
        };

        adapter = new NewsListingAdapter(null);
        adapter.setListener(adapterListener);

        setAdapter(adapter);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // Scroll events that arrive while a fetch is running or after the end was reached
                // are dropped entirely, including their dy, so scrollOffset is not advanced for
                // them.
                if (!reachedEnd && !loading) {
                    int newScrollOffset = scrollOffset + dy;
                    int count = null != adapter ? adapter.getItemCount() : 0;

                    if (count > 0) {
                        // Height of the first attached child stands in for a row height, which
                        // assumes the rows are roughly the same height.
                        int itemHeight = getChildAt(0).getHeight();
                        // count divided by the per-row integer is integer division, so floor does
                        // not change it. Example: 20 items at 2 per row gives 10 rows; with 300 px
                        // rows that is 3000 minus 2100, a maxOffset of 900, so paging starts once
                        // the running offset passes 900.
                        int maxOffset = ((int) Math.floor(count / getResources().getInteger(R.integer.news_feed_listing_items_per_row))) * itemHeight
                                - 7 * itemHeight;
                        // With 7 rows or fewer maxOffset is not positive, and any scroll or
                        // layout pages. The first page comes from reload().
                        if (maxOffset <= 0 || newScrollOffset > maxOffset) {
                            loadMore();
                        }
                    }

                    scrollOffset = newScrollOffset;
                }
            }
        });
    }

    private void createFeedCallback() {
        feedCallback = new FollowManager.FollowCallback<List<SocialFeedResult>>() {
            @Override
            public void onSuccess(List<SocialFeedResult> data) {
                // loading is cleared even after release, but the rows are only touched while the
                // adapter still exists.
                loading = false;
                if (null != adapter) {
                    setLoading(false);
                    onFeedLoaded(FollowManager.buildFeedProducts(data));
                }
            }

            @Override
            public void onFailure() {
                // A failed fetch leaves itemOffset unchanged, so the next loadMore asks for the
                // same page again.
                loading = false;
                setLoading(false);
                if (null != feedListeners) {
                    for (FeedListener listener : feedListeners) {
                        listener.onStatusChanged(FeedListener.LoadStatus.ERROR);
                    }
                }
            }
        };
    }

    private void loadMore() {
        // Only the first page hides the empty placeholder and shows the activity loading
        // indicator; later pages load silently behind the scroll.
        if (0 == itemOffset) {
            showEmptyPlaceholder(false);
            setLoading(true);
        }

        loading = true;
        // Page size is fixed at 5, and onFeedLoaded advances itemOffset by the same amount.
        FollowManager.getInstance().getSocialFeed(itemOffset, 5, feedCallback);
    }

    /**
     * Needs the view to be attached to a ViewGroup parent. Hiding removes the placeholder panel
     * only if it is present; showing inflates the placeholder layout into the parent and fills in
     * its title and subtitle.
     */
    public void showEmptyPlaceholder(boolean showOrHide) {
        ViewGroup parent = (ViewGroup) getParent();

        View panel = parent.findViewById(R.id.no_feed_placeholder_panel);

        if (null != panel && !showOrHide) {
            parent.removeView(panel);

        } else if (showOrHide) {
            ViewGroup.inflate(getContext(), R.layout.placeholder_no_feed_content, parent);

            panel = parent.findViewById(R.id.no_feed_placeholder_panel);
            ((TextView) panel.findViewById(R.id.no_content_title)).setText(R.string.label_no_news_title);
            ((TextView) panel.findViewById(R.id.no_content_subtitle)).setText(R.string.label_no_news_subtitle);

            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With resetList false this simply fetches the next page from the current offset; with true it
     * first rewinds all paging state and empties the adapter.
     */
    public void reload(boolean resetList) {
        if (resetList) {
            itemOffset = 0;
            scrollOffset = 0;
            reachedEnd = false;
            if (null != adapter) {
                adapter.clearItems();
            }
        }

        loadMore();
    }

    /**
     * Runs only while the adapter still exists; the success callback checks for that before
     * calling.
     */
    private void onFeedLoaded(List items) {
        if (items.size() > 0) {
            // The first page replaces the rows and later pages append to them.
            if (0 == itemOffset) {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
                }
                adapter.replaceItems(items);
            } else {
                adapter.appendItems(items);
            }

            // The offset advances by the page size, not by the number of items received.
            itemOffset += 5;

            if (null != feedListeners) {
                for (FeedListener listener : feedListeners) {
                    listener.onStatusChanged(FeedListener.LoadStatus.SUCCESS);
                }
            }

        } else {
            // An empty later page means the end of the feed and shows a toast; an empty first page
            // means the feed is empty and shows the placeholder instead.
            if (itemOffset > 0) {
                NavigationManager.getInstance().showShortToastById(R.string.info_no_more_feed_items_in_list);
            } else {
                showEmptyPlaceholder(true);
            }

            reachedEnd = true;

            if (null != feedListeners) {
                for (FeedListener listener : feedListeners) {
                    listener.onStatusChanged(FeedListener.LoadStatus.SUCCESS_NO_ITEMS);
                }
            }
        }
    }
}
