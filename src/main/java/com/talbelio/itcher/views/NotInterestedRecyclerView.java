/*
 * Shows the user's "not interested" products in a grid whose first row holds an explanation
 * placeholder. loadItems fetches the set from UserListManager and showItems rebuilds the adapter
 * with the placeholder followed by the products. Adapter callbacks either open a product's details
 * screen or remove the product from the set on the server, dropping its row once the call
 * succeeds. Whenever the host is a NotInterestedActivity, its loading indicator is switched on
 * around each server call.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.NotInterestedActivity;
import com.talbelio.itcher.adapters.NotInterestedAdapter;
import com.talbelio.itcher.decorations.ViewTypeSpacing;
import com.talbelio.itcher.decorations.ViewTypeSpacingDecoration;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.models.products.ListingProduct;
import com.talbelio.itcher.models.products.Product;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.List;
import java.util.Vector;

public class NotInterestedRecyclerView extends RecyclerView {

    /**
     * Created in setUpAdapter and set to null by release; the span lookup and the success
     * callbacks read it.
     */
    private NotInterestedAdapter adapter;
    private NotInterestedAdapter.NotInterestedListener removeListener;

    public NotInterestedRecyclerView(Context context) {
        this(context, null);
    }

    public NotInterestedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotInterestedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setHasFixedSize(true);
        // Up to 7 off-screen cells stay bound, so short scrolls back do not rebind them.
        setItemViewCacheSize(7);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(
                getContext(),
                getResources().getInteger(R.integer.not_interested_listing_items_per_row)
        );

        // View type 0 is a product cell taking one column, and type 1 spans the full row; with 3
        // columns, a type 1 item uses all 3. It reads the adapter field, so it relies on the
        // adapter existing whenever a layout pass runs.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int i) {
                final int itemViewType = adapter.getItemViewType(i);
                switch(itemViewType) {
                    case 0:
                        return 1;
                    case 1:
                        return getResources().getInteger(R.integer.not_interested_listing_items_per_row);

                    default:
                        return -1;
                }
            }
        });

        setLayoutManager(gridLayoutManager);

        // The extra spacing spec applies to view type 1 only, with the grid spacing as the second
        // of its four values, while other types use the plain spacing passed to the decoration.
        Vector<ViewTypeSpacing> spec = new Vector<>();
        spec.add(new ViewTypeSpacing(
                1,
                new int[] { 0, getResources().getDimensionPixelSize(R.dimen.not_interested_listing_grid_spacing), 0, 0 }
        ));
        addItemDecoration(new ViewTypeSpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.not_interested_listing_grid_spacing), spec
        ));

        setUpAdapter();
    }

    /**
     * The loading indicator is not touched here, so callers should not release while a call they
     * started is still shown as loading.
     */
    public void release() {
        if (null != adapter) {
            adapter.destroy();
            adapter = null;
        }

        setAdapter(null);

        removeListener = null;
    }

    /**
     * The success branch delegates to showItems, which also turns the loading indicator off; the
     * error branch turns it off itself and shows a toast.
     */
    public void loadItems() {
        setLoading(true);
        UserListManager.getInstance().getNotInterestedContent(new UserListManager.ListContentCallback() {
            @Override
            public void onSuccess(List<ListingProduct> products) {
                showItems(products);
            }

            @Override
            public void onError(String error) {
                setLoading(false);
                NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_not_interested_set);
            }
        });
    }

    /**
     * The explanation placeholder is added before any products, so it is present even when the set
     * is empty.
     */
    private void showItems(List<ListingProduct> items) {
        if (null != adapter) {
            adapter.clearItems();
            adapter.addExplanationPlaceholder();
            if (items.size() > 0) {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                // GridLayoutManager extends LinearLayoutManager, so this branch runs and the list
                // jumps back to the top before the new rows are appended.
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
                }

                adapter.appendItems(items);
            }
        }
        // Runs even when the adapter is already released, so the indicator is always cleared after
        // a load.
        setLoading(false);
    }

    private void setUpAdapter() {
        // viewDetails true opens the product details screen, and false removes the product from
        // the set. Items that are not ListingProduct are ignored.
        removeListener = (item, viewDetails) -> {
            if (item instanceof ListingProduct) {
                final String productId = ((ListingProduct) item).getProductId();
                if (null != productId) {
                    if (viewDetails) {
                        // Navigation failures that raise IllegalStateException are logged and the
                        // tap is dropped instead of crashing.
                        try {
                            // This assignment compiles only because ListingProduct is a Product,
                            // so the same getters feed the bundle.
                            Product product = (ListingProduct) item;

                            Bundle bundle = new Bundle();
                            bundle.putString("detail:id", product.getProductId());
                            bundle.putString("detail:root_category_id", product.getRootCategoryId());

                            // Display size is taken from the activity held by NavigationManager
                            // rather than from this view's context.
                            DisplayUtils.Size displaySize = DisplayUtils.getDisplaySize(
                                    NavigationManager.getInstance().getActivity());

                            final DisplayUtils.Size backgroundImageSize = new DisplayUtils.Size(
                                    displaySize.width,
                                    Math.round(getResources().getDimension(R.dimen.product_listing_background_image_height))
                            );
                            bundle.putString("detail:header:background_image", ImageUtils.selectImage(
                                    product.getImages(),
                                    ImageUtils.ImageStyle.BACKGROUND,
                                    backgroundImageSize
                            ).url);

                            final DisplayUtils.Size insetImageSize = new DisplayUtils.Size(
                                    Math.round(getResources().getDimension(R.dimen.product_listing_inset_image_width)),
                                    Math.round(getResources().getDimension(R.dimen.product_listing_inset_image_height))
                            );
                            bundle.putString("detail:header:inset_image", ImageUtils.selectImage(
                                    product.getImages(),
                                    ImageUtils.ImageStyle.INSET,
                                    insetImageSize
                            ).url);
                            bundle.putString("detail:header:title", product.getProductName());
                            bundle.putDouble(
                                    "detail:average_rating",
                                    product.getProductAverageRating());
                            bundle.putString("detail:subcategories", ProductUtils.joinCategoryNames(
                                    product.getCategories(), 2));

                            NavigationManager.getInstance().navigate(
                                    NavigationManager.Destination.PRODUCT_DETAILS,
                                    bundle,
                                    false
                            );
                        } catch (IllegalStateException e) {
                            Log.d("NotInterestedRecycler", "NavigationManager is most likely not initialized for some reason, just skip");
                        }
                    } else {
                        // The row is removed only after the server confirms, so a failed call
                        // leaves the list unchanged and clears the loading indicator.
                        setLoading(true);
                        UserListManager.getInstance().removeFromNotInterested(
                                productId,
                                new UserListManager.ListOperationCallback() {
                                    @Override
                                    public void onError(String error) {
                                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_remove_from_not_interested_set);
                                        setLoading(false);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        if (null != adapter) {
                                            adapter.removeProduct(productId);
                                            // The toast text is read with getText and converted to
                                            // a String, then formatted with the product's name.
                                            NavigationManager.getInstance().showShortToast(String.format(
                                                    getResources().getText(R.string.info_removed_from_not_interested).toString(),
                                                ((ListingProduct) item).getProductName()));
                                            setLoading(false);
                                        }
                                    }
                                });
                    }
                } else {
                    // A product without an id cannot be opened or removed, so the tap only shows
                    // an error toast.
                    NavigationManager.getInstance().showShortToastById(R.string.error_cannot_remove_from_not_interested_set_null_id);
                }
            }
        };

        adapter = new NotInterestedAdapter(null);
        adapter.setListener(removeListener);

        setAdapter(adapter);
    }

    /**
     * Does nothing when the host is any activity other than NotInterestedActivity.
     */
    private void setLoading(boolean loading) {
        if (getContext() instanceof NotInterestedActivity) {
            ((NotInterestedActivity) getContext()).showLoading(loading);
        }
    }
}
