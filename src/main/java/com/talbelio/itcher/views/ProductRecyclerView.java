/*
 * Shows products in a staggered grid for one of several list kinds, fetching them page by page, 30
 * items at a time, from the API clients, the group and user-list managers, or the hosting
 * ProductDetailsActivity. Callers set the kind with setType first, since it builds the matching
 * result callback, the adapter listeners and the adapter, and the type-specific setters check it;
 * fetchProducts or reload then start loading. loadProducts sends a request for the kind, the
 * result callback hands the items to showProducts, which filters them, fills the adapter, advances
 * paginationIndex and notifies load listeners, and the scroll listener asks for further pages.
 * release detaches listeners and the adapter.
 */
package com.talbelio.itcher.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProductDetailsActivity;
import com.talbelio.itcher.activities.ProductListingActivity;
import com.talbelio.itcher.activities.UserActivitiesActivity;
import com.talbelio.itcher.activities.UserListActivity;
import com.talbelio.itcher.adapters.ProductListingAdapter;
import com.talbelio.itcher.decorations.UniformSpacingDecoration;
import com.talbelio.itcher.fragments.RecommendedByDialogFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.GroupSelectionResults;
import com.talbelio.itcher.models.groups.SelectedProduct;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.products.GroupRecommendedProduct;
import com.talbelio.itcher.models.products.ListingProduct;
import com.talbelio.itcher.models.products.ProductListingResults;
import com.talbelio.itcher.models.products.ProfileProduct;
import com.talbelio.itcher.models.products.RecommendedBy;
import com.talbelio.itcher.models.products.RecommendedProduct;
import com.talbelio.itcher.models.search.SearchMetadata;
import com.talbelio.itcher.models.search.SearchResults;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ProductUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductRecyclerView extends RecyclerView {

    /**
     * Selects the data source in loadProducts and the callback built by setType. It also decides
     * which listeners the adapter receives and whether owned-product filtering applies, which it
     * does for GROUP_SELECTION only.
     */
    public enum ListType {
        BROWSE, RECOMMENDATIONS, SEARCH, USER_LIST, USER_RATINGS, USER_REVIEWS, SIMILAR_ITEMS, TV_SEASON, GROUP_RECOMMENDATIONS, GROUP_SELECTION
    }

    /**
     * onSearchTerm fires only when the first page of a search comes back empty; onSearchMetadata
     * fires whenever a search response carries metadata.
     */
    public interface SearchMetadataListener {
        void onSearchTerm(String term);

        void onSearchMetadata(SearchMetadata searchMetadata);
    }

    // Keeps all products loaded for a group-selection list, so they can be filtered again when the
    // filtering flag changes
    private List selectedProducts = new ArrayList();

    /**
     * Listeners get ERROR when a request fails, SUCCESS when a non-empty page is shown, and
     * SUCCESS_NO_ITEMS when a page yields nothing to show and paging stops.
     */
    public interface ProductLoadListener {
        enum LoadStatus {
            ERROR,
            SUCCESS,
            SUCCESS_NO_ITEMS
        }

        void onLoadStatus(LoadStatus status);
    }

    /**
     * Called when a load starts from the first page, before the adapter is cleared.
     */
    public interface ProductsReloadListener {
        void onReload();
    }

    private ListType type;
    /**
     * When true every product is shown; when false a GROUP_SELECTION list hides products the user
     * has a rating for. Other list kinds ignore it.
     */
    private boolean filterOwned = true;
    private UserGroupDetails groupDetails;
    /**
     * Offset of the next page to request. It grows by 30 for every page shown or skipped, and 0
     * means the next load replaces the grid.
     */
    private int paginationIndex;
    /**
     * Set only by fetchProducts; used for the category-scoped requests and for the category_id
     * part of the profile sort query.
     */
    private String categoryId;
    private String searchTerm;
    private String profileUserId;
    private String userListId;
    private ProductListingAdapter adapter;
    private ImageView backgroundView;

    /**
     * These vectors are set to null by release, after which add calls are logged and ignored and
     * the notification loops are skipped.
     */
    private Vector<ProductLoadListener> productLoadListeners;
    private Vector<ProductsReloadListener> productsReloadListeners;
    private Vector<SearchMetadataListener> searchMetadataListeners;

    /**
     * Browse, recommendations, group recommendations, profile and search callbacks compare
     * themselves with their field when a response arrives and drop it when the field has since
     * been replaced or cleared.
     */
    private UserListManager.ListContentCallback userListCallback;
    private retrofit.Callback<ProductListingResults<ListingProduct>> browseCallback;
    private retrofit.Callback<ProductListingResults<RecommendedProduct>> recommendationsCallback;
    private UserGroupManager.ResultCallback<ProductListingResults<GroupRecommendedProduct>> groupRecommendationsCallback;
    private Callback<List<ProfileProduct>> profileProductsCallback;
    private UserGroupManager.ResultCallback<GroupSelectionResults> groupSelectionCallback;
    private Callback<SearchResults> searchCallback;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Sent with the group recommendations request; when non-empty, an empty first page shows the
     * too-much-filtering toast.
     */
    private List<String> recommendationFilterIds;
    /**
     * Sum of vertical scroll deltas since the last reset, compared by the scroll listener with the
     * estimated grid height to decide when to fetch the next page.
     */
    private int scrollOffset;
    /**
     * Set once a page yields nothing to show; stops scroll-driven loading until fetchProducts with
     * a new or forced category, or reload, clears it.
     */
    private boolean endReached;
    /**
     * True while a request is outstanding; set by loadProducts and cleared by the result
     * callbacks, so scrolling does not send a second request for the same page.
     */
    private boolean loading;

    /**
     * Built by createListeners and handed to the adapter by setupAdapter.
     */
    private ProductListingAdapter.ItemClickListener productActionListener;
    private ProductListingAdapter.SimilarUsersListener recommendedByListener;
    private ProductListingAdapter.NotInterestedListener notInterestedListener;
    private ProductListingAdapter.GroupSelectionListener groupSelectionListener;

    public ProductRecyclerView(Context context) {
        this(context, null);
    }

    public ProductRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The span count comes from the same integer resource the scroll listener uses to estimate
     * rows, and the gap strategy lets the staggered grid move items between spans to close gaps.
     */
    public ProductRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHasFixedSize(true);
        // Keeps up to seven off-screen item views that can be shown again without rebinding.
        setItemViewCacheSize(7);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                getResources().getInteger(R.integer.product_listing_items_per_row),
                StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        setLayoutManager(layoutManager);

        UniformSpacingDecoration itemDecoration =
                new UniformSpacingDecoration(
                        getResources().getDimensionPixelSize(R.dimen.product_listing_grid_spacing));
        addItemDecoration(itemDecoration);

        paginationIndex = 0;
        categoryId = null;

        productLoadListeners = new Vector<>();
        productsReloadListeners = new Vector<>();
        searchMetadataListeners = new Vector<>();

        recommendationFilterIds = new ArrayList<>();
        scrollOffset = 0;
        endReached = false;
        loading = false;
    }

    /**
     * Records raw server pages for GROUP_SELECTION only, before owned filtering, so setFilterOwned
     * can refilter the full set later; reload clears it.
     */
    private void addSelectedProducts(List products) {
        if (type != ListType.GROUP_SELECTION) {
            return;
        }

        if (products.size() != 0) {
            selectedProducts.addAll(products);
        }
    }

    /**
     * Null listeners and ones already registered are ignored with a debug log, as is every add
     * after release.
     */
    public void addProductsReloadListener(ProductsReloadListener listener) {
        if (productsReloadListeners != null && listener != null && !productsReloadListeners.contains(listener)) {
            productsReloadListeners.add(listener);
        } else {
            Log.d("ProductRecyclerView", "add ProductsReloadListener: null onProductsReloadListeners or listener");
        }
    }

    public void addProductLoadListener(ProductLoadListener listener) {
        if (productLoadListeners != null && listener != null && !productLoadListeners.contains(listener)) {
            productLoadListeners.add(listener);
        } else {
            Log.d("ProductRecyclerView", "addProductsLoadedListener: null onProductLoadListeners or listener");
        }
    }

    public void addSearchMetadataListener(SearchMetadataListener listener) {
        if (searchMetadataListeners != null && listener != null && !searchMetadataListeners.contains(listener)) {
            searchMetadataListeners.add(listener);
        } else {
            Log.d("ProductRecyclerView", "addSearchMetadataListener: null onSearchMetadataListeners or listener");
        }
    }

    public void removeProductLoadListener(ProductLoadListener listener) {
        if (productLoadListeners != null && listener != null) {
            productLoadListeners.remove(listener);
        }
    }

    public int getCurrentPaginationIndex() {
        return this.paginationIndex;
    }

    public UserGroupDetails getGroupDetails() {
        return this.groupDetails;
    }

    public String getProfileUserId() {
        return this.profileUserId;
    }

    /**
     * Requires setType to have been called, because type is dereferenced; returns null unless the
     * kind is SEARCH.
     */
    public String getSearchTerm() {
        return (type.equals(ListType.SEARCH) ? this.searchTerm : null);
    }

    public ListType getType() {
        return type;
    }

    public void setBackgroundView(ImageView backgroundView) {
        this.backgroundView = backgroundView;
    }

    /**
     * Goes through showProducts like a real page, so the first call replaces the items,
     * paginationIndex advances by 30 and load listeners get SUCCESS.
     */
    public void setDummyProducts(List<ListingProduct> products) {
        showProducts(products);
    }

    public void clearRecommendationFilters() {
        // Assigns a new list rather than clearing the current one, so a list passed earlier to
        // setEnabledRecommendationFilterIds is left unchanged.
        recommendationFilterIds = new ArrayList<>();
    }

    public void setEnabledRecommendationFilterIds(List<String> recommendationFilterIds) {
        // Keeps the caller's list itself; the next group recommendations load passes it on as is.
        this.recommendationFilterIds = recommendationFilterIds;
    }

    public void setGroupDetails(UserGroupDetails groupDetails) {
        this.groupDetails = groupDetails;
    }

    public void setProfileUserId(String profileUserId) {
        // Ignored unless the kind is USER_RATINGS or USER_REVIEWS, so setType must come first.
        if (type.equals(ListType.USER_RATINGS) || type.equals(ListType.USER_REVIEWS)) {
            this.profileUserId = profileUserId;
        }
    }

    public void setSearchTerm(String searchTerm) {
        if (type.equals(ListType.SEARCH)) {
            this.searchTerm = searchTerm;
        }
    }

    /**
     * Call before the other setters and before loading. SIMILAR_ITEMS and TV_SEASON need no
     * callback because their items come from the hosting ProductDetailsActivity. createListeners
     * must run before setupAdapter, which hands those listeners to a newly created adapter; once
     * an adapter exists, later calls keep it with its original listeners.
     */
    public void setType(ListType type) {
        this.type = type;

        switch (type) {
            case SIMILAR_ITEMS:
                break;
            case BROWSE:
                createBrowseCallback();
                break;
            case GROUP_RECOMMENDATIONS:
                createGroupRecommendationsCallback();
                break;
            case GROUP_SELECTION:
                createGroupSelectionCallback();
                break;
            case RECOMMENDATIONS:
                createRecommendationsCallback();
                break;
            case SEARCH:
                createSearchCallback();
                break;
            case TV_SEASON:
                break;
            case USER_LIST:
                createUserListCallback();
                break;
            case USER_RATINGS:
            case USER_REVIEWS:
                createProfileCallback();
                break;
            default:
                break;
        }

        createListeners();
        setupAdapter();
    }

    public void setUserListId(String userListId) {
        if (type.equals(ListType.USER_LIST)) {
            this.userListId = userListId;
        }
    }

    /**
     * Returns true when there is no adapter, the manager is not staggered, the list is empty, or
     * item 0 is fully visible in any span. The positions array has one entry per span; with two
     * spans returning {0, 1}, the first entry matches and the top counts as reached.
     */
    public boolean isScrolledToTop() {
        if (adapter != null) {
            RecyclerView.LayoutManager manager = getLayoutManager();
            if (manager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) manager;
                int itemCount = adapter.getItemCount();
                boolean topReached = false;
                final int[] positions = staggeredManager.findFirstCompletelyVisibleItemPositions(null);
                for (int item : positions) {
                    if (item == 0) {
                        topReached = true;
                        break;
                    }
                }
                return itemCount == 0 || topReached;
            }
        }

        return true;
    }

    /**
     * The same category without forceReload keeps the paging state and loads the next page; a new
     * category or forceReload resets paging and replaces the callbacks so late answers for the old
     * category are dropped. Example: after two pages of category A, fetchProducts(A, false)
     * requests offset 60, while fetchProducts(B, false) requests offset 0 and clears the grid.
     */
    public void fetchProducts(String categoryId, boolean forceReload) {
        if (categoryId != null) {
            if (!categoryId.equals(this.categoryId) || forceReload) {
                paginationIndex = 0;
                scrollOffset = 0;
                endReached = false;
                renewCategoryCallbacks();
            }

            this.categoryId = categoryId;
            loadProducts();
        } else {
            Log.d("ProductRecyclerView", "ProductRecyclerView received a call to fetchProduct with " +
                    "null target category id");
        }
    }

    /**
     * Replaces the existing category-dependent callbacks, so responses to earlier requests are
     * ignored.
     */
    private void renewCategoryCallbacks() {
        // Each field is nulled before its create method runs because those methods only build a
        // callback when the field is null; callbacks never created for this kind stay null.
        if (browseCallback != null) { browseCallback = null; createBrowseCallback(); }
        if (recommendationsCallback != null) { recommendationsCallback = null; createRecommendationsCallback(); }
        if (groupRecommendationsCallback != null) { groupRecommendationsCallback = null; createGroupRecommendationsCallback(); }
        if (searchCallback != null) { searchCallback = null; createSearchCallback(); }
        if (profileProductsCallback != null) { profileProductsCallback = null; createProfileCallback(); }
    }

    public void addItem(Object inputItem) {
        // Puts the item at the front of the adapter without changing paginationIndex.
        adapter.prependItem(inputItem);
    }

    /**
     * Keeps the current category and callbacks, resets paging and the stored selection, then loads
     * from the first page, which clears the grid.
     */
    public void reload() {
        paginationIndex = 0;
        scrollOffset = 0;
        endReached = false;
        selectedProducts.clear();

        loadProducts();
    }

    /**
     * Clearing the callback fields makes late responses to the browse, recommendations, profile
     * and search callbacks fail their identity check and be ignored. Afterwards type is null, so
     * loadProducts and the type-checking setters throw until setType is called again.
     */
    public void release() {
        selectedProducts = null;
        backgroundView = null;
        type = null;
        categoryId = null;
        searchTerm = null;
        profileUserId = null;
        userListId = null;

        if (productLoadListeners != null) {
            productLoadListeners.clear();
            productLoadListeners = null;
        }

        if (productsReloadListeners != null) {
            productsReloadListeners.clear();
            productsReloadListeners = null;
        }

        if (searchMetadataListeners != null) {
            searchMetadataListeners.clear();
            searchMetadataListeners = null;
        }

        this.clearOnScrollListeners();
        scrollListener = null;

        if (adapter != null) {
            adapter.setItemClickListener(null);
            adapter.setSimilarUsersListener(null);
            adapter.unregisterListeners();
            setAdapter(null);
            adapter = null;
        }

        productActionListener = null;
        recommendedByListener = null;
        notInterestedListener = null;
        groupSelectionListener = null;

        browseCallback = null;
        recommendationsCallback = null;
        profileProductsCallback = null;
        searchCallback = null;
    }

    public void setUserListEmpty(boolean empty) {
        // The placeholder changes only when the host is a UserListActivity; any other host just
        // gets a redraw and relayout.
        if (getContext() instanceof UserListActivity) {
            ((UserListActivity) getContext()).setPlaceholderVisible(empty);
        }

        this.invalidate();
        this.requestLayout();
    }

    public void setUserActivitiesEmpty(boolean empty) {
        if (getContext() instanceof UserActivitiesActivity) {
            ((UserActivitiesActivity) getContext()).setPlaceholderVisible(empty);
        }

        this.invalidate();
        this.requestLayout();
    }

    public void setLoadingState(boolean loading) {
        // Forwards to whichever of the three listing activities hosts the view; in any other host
        // only the view is invalidated and laid out again.
        if (getContext() instanceof ProductListingActivity) {
            ((ProductListingActivity) getContext()).setLoadingVisible(loading);
        } else if (getContext() instanceof UserListActivity) {
            ((UserListActivity) getContext()).setLoadingVisible(loading);
        } else if (getContext() instanceof UserActivitiesActivity) {
            ((UserActivitiesActivity) getContext()).setLoadingVisible(loading);
        }

        this.invalidate();
        this.requestLayout();
    }

    // Shows the loaded products in the grid, advances the pagination index and notifies the load listeners.
    protected void showProducts(final List products) {
        // The raw page is stored before filtering so setFilterOwned can restore hidden items.
        addSelectedProducts(products);

        List listProducts = filterOwnedProducts(products, filterOwned);

        // A server page whose items were all hidden by the owned filter does not end the list.
        if (listProducts != null && listProducts.isEmpty() && products != null && !products.isEmpty()) {
            // Example: 30 rated products with owned items hidden leave an empty list; the offset
            // moves from 0 to 30 and the next page is requested at once, repeating until a page
            // shows something or the server returns none.
            paginationIndex += 30;
            loadProducts();
            return;
        }

        // Null covers the search callback, which passes null for an empty response, and non-group
        // kinds whose source returned null.
        boolean emptyItems = (listProducts == null || listProducts.size() < 1);

        if (adapter != null) {
            if (!emptyItems) {
                // The first page replaces the grid and posts a scroll to position 0 on the main
                // looper 120 ms later, applied only when the manager is a
                // StaggeredGridLayoutManager.
                if (paginationIndex == 0) {
                    adapter.setItems(listProducts);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.LayoutManager manager = getLayoutManager();

                            if (manager instanceof StaggeredGridLayoutManager) {
                                ((StaggeredGridLayoutManager) manager).scrollToPositionWithOffset(0, 0);
                            }
                        }
                    }, 120);
                } else {
                    adapter.addItems(listProducts);
                }

                // Advances only after a non-empty page, so the next scroll-driven load asks for
                // the following 30.
                paginationIndex += 30;

                if (productLoadListeners != null) {
                    for (ProductLoadListener listener : productLoadListeners) {
                        listener.onLoadStatus(ProductLoadListener.LoadStatus.SUCCESS);
                    }
                }
            } else {
                // A list that already shows items after at least one page gets the
                // no-more-products toast whatever its kind; otherwise the empty result falls
                // through to the kind-specific messages in this order.
                if (paginationIndex > 0 && adapter.getItemCount() > 0) {
                    NavigationManager.getInstance().showShortToastById(R.string.info_no_more_products_in_list);
                } else if (type.equals(ListType.GROUP_SELECTION)) {
                    // GROUP_SELECTION shows a placeholder cell instead of a toast.
                    adapter.prependItem(new ProductListingAdapter.PlaceholderItem());
                } else if (type.equals(ListType.SEARCH)) {
                    NavigationManager.getInstance().showShortToastById(R.string.info_search_no_results);
                } else if (recommendationFilterIds != null && recommendationFilterIds.size() > 0) {
                    NavigationManager.getInstance().showShortToastById(R.string.info_too_much_filtering);
                }

                // Once set, the scroll listener requests no more pages until fetchProducts or
                // reload resets this for a new category or a forced reload.
                endReached = true;
                if (productLoadListeners != null) {
                    for (ProductLoadListener listener : productLoadListeners) {
                        listener.onLoadStatus(ProductLoadListener.LoadStatus.SUCCESS_NO_ITEMS);
                    }
                }
            }

            // The loading indicator is cleared only when an adapter exists.
            setLoadingState(false);
        }
    }

    /**
     * Stores the flag for every kind, but only GROUP_SELECTION refills the adapter, from all
     * stored pages. Example: with 40 stored items of which 10 are rated, false shows 30 and true
     * shows all 40.
     */
    public final void setFilterOwned(boolean filterOwned) {
        this.filterOwned = filterOwned;

        if (type != ListType.GROUP_SELECTION) {
            return;
        }

        if (selectedProducts.size() != 0 && adapter != null) {
            adapter.setItems(filterOwnedProducts(selectedProducts, filterOwned));
        }
    }

    /**
     * Returns the input unchanged for other kinds or when includeOwned is true, which includes a
     * null input; otherwise builds a new list without products for which
     * RatingManager.getUserRating returns non-null.
     */
    private List<GroupRecommendedProduct> filterOwnedProducts(List<GroupRecommendedProduct> products, boolean includeOwned) {
        if (type != ListType.GROUP_SELECTION) {
            return products;
        }

        if (includeOwned) {
            return products;
        }

        List<GroupRecommendedProduct> result = new ArrayList<GroupRecommendedProduct>();
        for (GroupRecommendedProduct product : products) {
            if (RatingManager.getInstance().getUserRating(product.getProductId()) != null) {
                continue;
            }

            result.add(product);
        }

        return result;
    }

    private void createSearchCallback() {
        if (searchCallback == null) {
            searchCallback = new Callback<SearchResults>() {
                @Override
                public void success(SearchResults searchResults, Response response) {
                    // Drops responses meant for a callback that renewCategoryCallbacks or release
                    // has replaced or cleared.
                    if (this != searchCallback) {
                        return;
                    }
                    loading = false;

                    // A null response and a null or empty product list all count as empty and
                    // reach showProducts as null.
                    boolean emptyItems = true;
                    if (searchResults != null && searchResults.getProducts() != null) {
                        emptyItems = searchResults.getProducts().size() < 1;
                    }
                    showProducts(emptyItems ? null : searchResults.getProducts());

                    if (emptyItems) {
                        // showProducts does not advance the index on an empty page, so 0 here
                        // still means the first page; only then is the term reported, read through
                        // getSearchTerm.
                        if (paginationIndex == 0 && searchMetadataListeners != null) {
                            for (SearchMetadataListener listener : searchMetadataListeners) {
                                listener.onSearchTerm(getSearchTerm());
                            }
                        }
                    }


                    // Metadata is forwarded whether or not the response had items.
                    if (searchResults != null) {
                        SearchMetadata searchMetadata = searchResults.getSearchMetadata();
                        if (searchMetadata != null && searchMetadataListeners != null) {
                            for (SearchMetadataListener listener : searchMetadataListeners) {
                                listener.onSearchMetadata(searchMetadata);
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (this != searchCallback) {
                        return;
                    }
                    loading = false;

                    setLoadingState(false);
                    // The error toast appears only while NavigationManager reports BROWSE as the
                    // current destination; listeners get ERROR regardless.
                    if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.BROWSE)) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_search_products);
                    }

                    if (productLoadListeners != null) {
                        for (ProductLoadListener listener : productLoadListeners) {
                            listener.onLoadStatus(ProductLoadListener.LoadStatus.ERROR);
                        }
                    }
                }
            };
        }
    }

    private void createProfileCallback() {
        if (profileProductsCallback == null) {
            profileProductsCallback = new Callback<List<ProfileProduct>>() {
                @Override
                public void success(List<ProfileProduct> profileProducts, Response response) {
                    if (this != profileProductsCallback) {
                        return;
                    }
                    // An empty first page shows the user-activities placeholder before
                    // showProducts reports SUCCESS_NO_ITEMS and ends paging.
                    if (paginationIndex == 0) {
                        if (profileProducts.size() < 1) {
                            setUserActivitiesEmpty(true);
                        }
                    }

                    loading = false;
                    showProducts(profileProducts);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (this != profileProductsCallback) {
                        return;
                    }
                    loading = false;

                    setLoadingState(false);
                    NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_products);

                    if (productLoadListeners != null) {
                        for (ProductLoadListener listener : productLoadListeners) {
                            listener.onLoadStatus(ProductLoadListener.LoadStatus.ERROR);
                        }
                    }
                }
            };
        }
    }

    private void createUserListCallback() {
        if (userListCallback == null) {
            userListCallback = new UserListManager.ListContentCallback() {
                @Override
                public void onSuccess(List<ListingProduct> products) {
                    loading = false;

                    // An empty first page shows the user-list placeholder before showProducts
                    // reports SUCCESS_NO_ITEMS and ends paging.
                    if (paginationIndex == 0) {
                        if (products.size() < 1) {
                            setUserListEmpty(true);
                        }
                    }

                    showProducts(products);
                }

                @Override
                public void onError(String errorMessage) {
                    loading = false;

                    setLoadingState(false);
                    if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.USER_LIST)) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_user_list_content);
                    }

                    if (productLoadListeners != null) {
                        for (ProductLoadListener listener : productLoadListeners) {
                            listener.onLoadStatus(ProductLoadListener.LoadStatus.ERROR);
                        }
                    }
                }
            };
        }
    }

    private void createGroupRecommendationsCallback() {
        if (groupRecommendationsCallback == null) {
            groupRecommendationsCallback = new UserGroupManager.ResultCallback<ProductListingResults<GroupRecommendedProduct>>() {

                @Override
                public void onSuccess(ProductListingResults<GroupRecommendedProduct> result) {
                    if (this != groupRecommendationsCallback) {
                        return;
                    }
                    loading = false;

                    // Every product gets the group's member count, 0 when the group details hold
                    // no member list; groupDetails must be set through setGroupDetails before
                    // loading.
                    if (result.getProducts() != null && result.getProducts().size() > 0) {
                        for (GroupRecommendedProduct product : result.getProducts()) {
                            final int groupMembersCount = (groupDetails.getMembers() != null
                                    ? groupDetails.getMembers().size() : 0);
                            product.setMembersCount(groupMembersCount);
                        }
                    }

                    showProducts(result.getProducts());
                }

                @Override
                public void onError(String error) {
                    if (this != groupRecommendationsCallback) {
                        return;
                    }
                    loading = false;

                    setLoadingState(false);
                    if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.GROUP_RECOMMENDATIONS)) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_group_recommendations);
                    }

                    if (productLoadListeners != null) {
                        for (ProductLoadListener listener : productLoadListeners) {
                            listener.onLoadStatus(ProductLoadListener.LoadStatus.ERROR);
                        }
                    }
                }
            };
        }
    }

    private void createGroupSelectionCallback() {
        if (groupSelectionCallback == null) {
            groupSelectionCallback = new UserGroupManager.ResultCallback<GroupSelectionResults>() {

                @Override
                public void onSuccess(GroupSelectionResults result) {
                    loading = false;

                    // Same member count stamping as the group recommendations callback;
                    // groupDetails must already be set.
                    if (result.getSelectedProducts() != null && result.getSelectedProducts().size() > 0) {
                        for (GroupRecommendedProduct product : result.getSelectedProducts()) {
                            final int groupMembersCount = (groupDetails.getMembers() != null ? groupDetails.getMembers().size() : 0);
                            product.setMembersCount(groupMembersCount);
                        }
                    }

                    // Pages reach selectedProducts through showProducts, so the owned filter can
                    // be reapplied to everything loaded so far.
                    showProducts(result.getSelectedProducts());
                }

                @Override
                public void onError(String error) {
                    loading = false;

                    setLoadingState(false);
                    if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.GROUP_RECOMMENDATIONS)) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_group_selection);
                    }

                    if (productLoadListeners != null) {
                        for (ProductLoadListener listener : productLoadListeners) {
                            listener.onLoadStatus(ProductLoadListener.LoadStatus.ERROR);
                        }
                    }
                }
            };
        }
    }

    private void createRecommendationsCallback() {
        if (recommendationsCallback == null) {
            recommendationsCallback = new Callback<ProductListingResults<RecommendedProduct>>() {
                @Override
                public void success(ProductListingResults<RecommendedProduct> result, Response response2) {
                    if (this != recommendationsCallback) {
                        return;
                    }
                    loading = false;

                    // A null product list takes the empty branch of showProducts and ends paging.
                    showProducts(result.getProducts());
                }

                @Override
                public void failure(RetrofitError error) {
                    if (this != recommendationsCallback) {
                        return;
                    }
                    loading = false;

                    setLoadingState(false);
                    if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.RECOMMENDATIONS)) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_recommendations);
                    }

                    if (productLoadListeners != null) {
                        for (ProductLoadListener listener : productLoadListeners) {
                            listener.onLoadStatus(ProductLoadListener.LoadStatus.ERROR);
                        }
                    }
                }
            };
        }
    }

    private void createBrowseCallback() {
        if (browseCallback == null) {
            browseCallback = new Callback<ProductListingResults<ListingProduct>>() {

                @Override
                public void success(ProductListingResults<ListingProduct> listingResults, Response response) {
                    if (this != browseCallback) {
                        return;
                    }
                    loading = false;

                    // Results go straight to showProducts; owned filtering does not apply to
                    // BROWSE.
                    showProducts(listingResults.getProducts());
                }

                @Override
                public void failure(RetrofitError error) {
                    if (this != browseCallback) {
                        return;
                    }
                    loading = false;

                    setLoadingState(false);
                    if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.BROWSE)) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_products);
                    }

                    if (productLoadListeners != null) {
                        for (ProductLoadListener listener : productLoadListeners) {
                            listener.onLoadStatus(ProductLoadListener.LoadStatus.ERROR);
                        }
                    }
                }
            };
        }
    }

    /**
     * Example: includeOnlyReviews true with categoryId "12" gives
     * "sort=date&order=desc&reviews=1&category_id=12"; a null or empty categoryId leaves out the
     * category part.
     */
    private String buildSortQuery(boolean includeOnlyReviews) {
        String sortQuery = "sort=date&order=desc";

        if (includeOnlyReviews) {
            sortQuery += "&reviews=1";
        }

        if (categoryId != null && !categoryId.equals("")) {
            sortQuery += ("&category_id=" + categoryId);
        }

        return sortQuery;
    }

    /**
     * An empty root id selects the default landscape placeholder; any other id is looked up in
     * CategoryManager for its placeholder image, which Picasso loads into backgroundView when one
     * was set.
     */
    private void setListBackground(final String rootCategoryId) {
        int backgroundResId;
        if (rootCategoryId.equals("")) {
            backgroundResId = R.drawable.placeholder_landscape_default;
        } else {
            backgroundResId = CategoryManager.getInstance().getCategory(rootCategoryId).placeholderImage;
        }

        if (backgroundView != null) {
            Picasso.with(getContext())
                    .load(backgroundResId)
                    .into(backgroundView);
        }
    }

    /**
     * Created only once. The host context must be an Activity because it is cast here and in
     * createListeners. Similar-users and not-interested listeners go only to RECOMMENDATIONS, and
     * the group selection listener only to the two group kinds.
     */
    private void setupAdapter() {
        if (adapter == null) {
            Context context = getContext();

            Activity activity = (Activity)context;
            adapter = new ProductListingAdapter(null, activity);

            adapter.setItemClickListener(productActionListener);

            if (type == ListType.RECOMMENDATIONS) {
                adapter.setSimilarUsersListener(recommendedByListener);
                adapter.setNotInterestedListener(notInterestedListener);
            }

            if (type == ListType.GROUP_RECOMMENDATIONS || type == ListType.GROUP_SELECTION) {
                adapter.setGroupSelectionListener(groupSelectionListener);
            }

            setAdapter(adapter);
        }
    }

    /**
     * Shows related items already held by ProductDetailsActivity, so no request is made; any other
     * host, or missing attributes, shows nothing.
     */
    private void loadSimilarItems() {
        if (getContext() instanceof ProductDetailsActivity) {
            ProductDetailsActivity activity = (ProductDetailsActivity) getContext();
            ProductAttributes attributes = activity.getProductAttributes();
            if (attributes != null) {
                showProducts(attributes.getRelatedItems());
            }
        }
    }

    /**
     * Asks the hosting activity for seasons, passing whether this view has the tv_seasons_recycler
     * id.
     */
    private void loadTvSeason() {
        if (getContext() instanceof ProductDetailsActivity) {
            ProductDetailsActivity activity = (ProductDetailsActivity) getContext();
            List seasons = activity.getSeasons(getId() == R.id.tv_seasons_recycler);
            showProducts(seasons);
        }
    }

    /**
     * A first-page load turns on the loading indicator, tells reload listeners, hides both empty
     * placeholders and clears the adapter before the request is sent; later pages only append.
     * Every remote request asks for 30 items from paginationIndex, matching the step used in
     * showProducts.
     */
    private void loadProducts() {
        // Set before dispatch so the scroll listener waits; the network callbacks reset it.
        loading = true;

        if (paginationIndex == 0) {
            setLoadingState(true);
            notifyReloadListeners();

            setUserActivitiesEmpty(false);
            setUserListEmpty(false);

            adapter.clearItems();
        }

        switch (type) {
            case BROWSE:
                ApiClients.getMainApi().getPerCategoryBrowseProducts(categoryId, "",
                        paginationIndex, 30, browseCallback);
                break;
            case RECOMMENDATIONS:
                ApiClients.getMainApi().getPerCategoryRecommendations(UserManager.getInstance().getOwnUserId(), categoryId, "",
                        paginationIndex, 30, recommendationsCallback);
                break;
            case GROUP_RECOMMENDATIONS: {
                // The filter list is read at request time, so a later
                // setEnabledRecommendationFilterIds affects only the next load.
                final List<String> enabledFilterIds = recommendationFilterIds;
                final UserGroupManager manager = UserGroupManager.getInstance();
                manager.getGroupRecommendations(groupDetails.getGroupId(), categoryId, enabledFilterIds,
                        paginationIndex, 30,
                        groupRecommendationsCallback);
                break;
            }
            case GROUP_SELECTION: {
                final UserGroupManager manager = UserGroupManager.getInstance();
                manager.getGroupSelection(groupDetails.getGroupId(),
                        paginationIndex, 30, groupSelectionCallback);
                break;
            }
            case SEARCH:
                ApiClients.getMainApi().postSearch(paginationIndex, 30, searchTerm,
                        categoryId, searchCallback);
                break;
            case USER_LIST:
                UserListManager.getInstance().getListContent(userListId, paginationIndex, 30, userListCallback);
                break;
            case USER_RATINGS:
                // Ratings and reviews share the profile endpoint; their sort queries differ only
                // by the reviews=1 flag.
                ApiClients.getMainApi().getProfileProducts(profileUserId, paginationIndex, 30, buildSortQuery(false), profileProductsCallback);
                break;
            case USER_REVIEWS:
                ApiClients.getMainApi().getProfileProducts(profileUserId, paginationIndex, 30, buildSortQuery(true), profileProductsCallback);
                break;
            case SIMILAR_ITEMS:
                loadSimilarItems();
                break;
            case TV_SEASON:
                loadTvSeason();
                break;
            default:
                Log.d("ProductRecyclerView", "Unknown recycler view type in loadProducts: " + type);
                break;
        }
    }

    private void notifyReloadListeners() {
        if (productsReloadListeners != null) {
            for (ProductsReloadListener listener : productsReloadListeners) {
                listener.onReload();
            }
        }
    }

    /**
     * Builds all four listeners on every call, whatever the kind; setupAdapter decides which ones
     * the adapter receives.
     */
    private void createListeners() {
        final Activity activity = (Activity) getContext();

        productActionListener = new ProductListingAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                // Only ListingProduct items open details; other item kinds are ignored.
                if (item instanceof ListingProduct) {
                    ListingProduct product = (ListingProduct) item;
                    Bundle bundle = new Bundle();
                    bundle.putString("detail:id", product.getProductId());
                    bundle.putString("detail:root_category_id", product.getRootCategoryId());

                    // The background image is selected for the full screen width and the listing
                    // background height from resources; the inset image uses the inset width and
                    // height dimensions.
                    DisplayUtils.Size screenSize = DisplayUtils.getDisplaySize(activity);
                    DisplayUtils.Size bgImageSize = new DisplayUtils.Size(screenSize.width,
                            Math.round(getResources().getDimension(R.dimen.product_listing_background_image_height)));
                    bundle.putString("detail:header:background_image",
                            ImageUtils.selectImage(product.getImages(), ImageUtils.ImageStyle.BACKGROUND, bgImageSize).url);

                    bundle.putString("detail:header:inset_image",
                            ImageUtils.selectImage(product.getImages(), ImageUtils.ImageStyle.INSET,
                                    new DisplayUtils.Size(
                                            Math.round(activity.getResources().getDimension(
                                                    R.dimen.product_listing_inset_image_width)),
                                            Math.round(activity.getResources().getDimension(
                                                    R.dimen.product_listing_inset_image_height)))).url);

                    bundle.putString("detail:header:title", product.getProductName());
                    bundle.putDouble("detail:average_rating", product.getProductAverageRating());
                    bundle.putString("detail:subcategories", ProductUtils.joinCategoryNames(product.getCategories(), 2));

                    CategoryManager.CategoryDescriptor descriptor = CategoryManager.getInstance().getCategory(product.getRootCategoryId());
                    // The "by" subtitle is added only when the root category name equals BOOKS,
                    // ignoring case, and the product has an author.
                    if (descriptor != null && descriptor.category.getCategoryName().equalsIgnoreCase(CategoryManager.CategoryType.BOOKS.name())) {
                        String author = product.getAuthor();
                        if (author != null) {
                            bundle.putString("detail:header:subtitle", activity.getString(R.string.by) + " " + author);
                        }
                    }

                    NavigationManager.getInstance().navigate(NavigationManager.Destination.PRODUCT_DETAILS, bundle, false);
                }
            }
        };

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The offset is updated before the early return so it stays current while a page
                // is loading or after the end is reached.
                int newOffset = scrollOffset + dy;
                scrollOffset = newOffset;

                if (endReached || loading) {
                    return;
                }

                int itemCount = (adapter != null ?  adapter.getItemCount() : 0);
                if (itemCount > 0) {
                    View view = getChildAt(0);
                    if (view != null) {
                        // The height of the first attached child is used as the height of every
                        // row.
                        int itemSize = view.getHeight();

                        int productsPerRow = getResources().getInteger(R.integer.product_listing_items_per_row);
                        // itemCount / productsPerRow is integer division, so a partial last row is
                        // not counted. Example: 61 items, 2 per row, 400 px cells give 30 rows and
                        // a threshold of 12000 - 2000 = 10000, so the next page loads once the
                        // offset passes 10000.
                        int rowCount = (int)Math.floor(itemCount / productsPerRow);

                        // Load the next page once the scroll position is within five rows of the end
                        int threshold = rowCount * itemSize - itemSize * 5;
                        // threshold > 0 needs more than five full rows; shorter lists never page
                        // from scrolling.
                        if (threshold > 0 && newOffset > threshold) {
                            loadProducts();
                        }
                    }
                }
            }
        };

        recommendedByListener = new ProductListingAdapter.SimilarUsersListener() {
            @Override
            public void onSimilarUsersClicked(List<RecommendedBy> similarUsers, String rootCategoryId, String imageUrl) {
                // Opens the dialog with the similar users, root category and image, then logs a
                // tracking event.
                RecommendedByDialogFragment fragment = RecommendedByDialogFragment.newInstance(
                        similarUsers, rootCategoryId, imageUrl);
                fragment.show(activity.getFragmentManager(), "RecommendedByFragment");

                TrackingManager.getInstance().logEvent("SecondaryUI", "Matches You", "Open Widget");
            }
        };

        notInterestedListener = new ProductListingAdapter.NotInterestedListener() {
            @Override
            public void onNotInterested(final String productId, final String productName) {
                // On success the recommendation is removed from the adapter by id, with a toast
                // naming the product when a name is known; on failure there is only a log and
                // toast, and only when productId is non-null.
                UserListManager.getInstance().addToNotInterested(productId, new UserListManager.ListOperationCallback() {
                    @Override
                    public void onSuccess() {
                        if (productName != null) {
                            NavigationManager.getInstance().showShortToast(String.format(getResources().getString(
                                    R.string.info_added_to_not_interested), productName));
                        }
                        adapter.removeRecommendation(productId);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (productId != null) {
                            Log.d("ProductRecyclerView", "Cannot add product " + productId + " to not interested set");
                            NavigationManager.getInstance().showShortToastById(R.string.error_cannot_add_to_not_interested_set);
                        }
                    }
                });
            }
        };

        groupSelectionListener = new ProductListingAdapter.GroupSelectionListener() {
            @Override
            public void onGroupSelected(final String productId, final String productName, boolean addToSelection) {
                if (addToSelection) {
                    // Adds or removes the product in the group's server-side selection and reports
                    // the outcome in a toast; the grid itself is not changed here. groupDetails
                    // must be set.
                    UserGroupManager.getInstance().addProductToSelection(groupDetails.getGroupId(), productId, new UserGroupManager.ResultCallback<List<SelectedProduct>>() {
                        @Override
                        public void onSuccess(List<SelectedProduct> selectedProducts) {
                            NavigationManager.getInstance().showShortToast(String.format(getResources().getString(
                                    R.string.info_added_to_group_selection), productName));
                        }

                        @Override
                        public void onError(String error) {
                            if (productId != null) {
                                Log.d("ProductRecyclerView", "Cannot add product " + productId + " to group selection");
                                NavigationManager.getInstance().showShortToastById(R.string.error_cannot_add_to_group_selection);
                            }
                        }
                    });
                } else {
                    UserGroupManager.getInstance().removeProductFromSelection(groupDetails.getGroupId(), productId,
                            new UserGroupManager.ResultCallback<List<SelectedProduct>>() {
                        @Override
                        public void onSuccess(List<SelectedProduct> selectedProducts) {
                            NavigationManager.getInstance().showShortToast(String.format(getResources().getString(
                                    R.string.info_removed_from_group_selection), productName));
                        }

                        @Override
                        public void onError(String errorMessage) {
                            if (productId != null) {
                                Log.d("ProductRecyclerView", "Cannot remove product " + productId +
                                        " from group selection");
                                NavigationManager.getInstance().showShortToastById(R.string.error_cannot_remove_from_group_selection);
                            }
                        }
                    });
                }
            }
        };

        // SIMILAR_ITEMS gets no scroll listener, so it never requests further pages.
        if (!type.equals(ListType.SIMILAR_ITEMS)) {
            addOnScrollListener(scrollListener);
        }
    }
}
