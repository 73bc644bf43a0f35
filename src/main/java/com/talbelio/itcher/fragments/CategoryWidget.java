/*
 * Fragment that shows a row of category buttons above a product list and keeps the two in step. A
 * click on a button makes that category current: the list fetches its products and, in BROWSE
 * mode, the row is refilled with subcategories from the API through one shared callback. A stack
 * of earlier descriptors drives back navigation. Scrolling the list hides or shows the row, and
 * the list is shifted to sit below it. attachToRecycler may run before onCreateView, in which case
 * its arguments are stored and replayed once the views exist; onDestroyView drops nearly all state
 * again.
 */
package com.talbelio.itcher.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.models.categories.Category;
import com.talbelio.itcher.models.categories.ParentCategory;
import com.talbelio.itcher.models.categories.SubcategoriesData;
import com.talbelio.itcher.models.categories.Subcategory;
import com.talbelio.itcher.models.categories.TopLevelCategory;
import com.talbelio.itcher.models.media.ProductImage;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.widgets.CategoryButton;
import com.talbelio.itcher.views.widgets.Refreshable;

import java.util.List;
import java.util.Stack;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment that shows rows of categories
 */

public class CategoryWidget extends Fragment implements ProductRecyclerView.ProductLoadListener, View.OnLayoutChangeListener, RatingManager.RatingListener, CategorySelectListener, Refreshable {
    /**
     * Mode of the widget. The two recommendation modes never move the list or hide the row on
     * scroll, use a dark background, send locked buttons to the browse screen and load no
     * subcategories.
     */
    public enum WidgetType {
        BROWSE,
        RECOMMENDATIONS,
        GROUP_RECOMMENDATIONS
    }

    private static final String TAG = "CategoryWidget";
    protected WidgetType widgetType;
    protected View rootView;
    protected ViewGroup categoryList;
    protected ProductRecyclerView mRecyclerView;
    /**
     * When non-null at onCreateView, it is passed through the subcategory callback and then
     * cleared.
     */
    private SubcategoriesData subcategories;
    /**
     * Set by the first onLoadStatus and reset only in onCreateView, so ready listeners fire once
     * per created view.
     */
    private boolean loaded;
    /**
     * Written only by setVisible; setRootVisible shows the row only while this is false.
     */
    private boolean visible;
    private Vector<ReadyListener> readyListeners;
    private Vector<CategoryChangeListener> changeListeners;
    private Vector<CategorySelectListener> categorySelectionListeners;

    /**
     * True while a subcategory request is in flight; button clicks are ignored until a callback or
     * a non-BROWSE load clears it.
     */
    protected boolean loadingSubcategories;
    /**
     * Descriptors of earlier categories. setCurrentCategory pushes onto it, restoreBackStack
     * rebuilds it from the server's parent tree, and loadRootCategories clears it.
     */
    protected Stack<CategoryDescriptor> backStack;
    protected CategoryDescriptor currentCategory = null;
    /**
     * Id of the root category the user is inside, or null at the home level; navigateBack uses it
     * to return home once the stack is empty.
     */
    protected String currentParentId = null;
    private View.OnClickListener clickListener;
    private Callback<SubcategoriesData> subcategoryCallback;
    private PendingSetup pendingSetup;
    /**
     * True when attached with a null list. Root buttons are then never locked, and selections go
     * to the category select listeners instead of being shown here.
     */
    private boolean detached;
    /**
     * Colour held until rootView exists; onCreateView applies it.
     */
    private Integer backgroundColor;
    /**
     * True while setRootVisible animates; the scroll listener ignores events until it is cleared.
     */
    protected boolean animating;

    /**
     * Only for BROWSE (or an unset type): the list goes to the widget's measured height while the
     * row is shown, and back to 0 once the row is GONE.
     */
    public void alignRecyclerView() {
        if (mRecyclerView != null && widgetType != WidgetType.RECOMMENDATIONS && widgetType != WidgetType.GROUP_RECOMMENDATIONS) {
            if (rootView.getVisibility() == View.GONE) {
                mRecyclerView.animate().translationY(0);
            } else {
                mRecyclerView.animate().translationY(rootView.getMeasuredHeight());
            }
        }
    }

    /**
     * Hides and shows the row from the list's scroll deltas. For example, dy = -350 with the row
     * gone shows it again, dy = 90 with the row visible hides it, and dy = 50 changes nothing.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!animating) {
                if (widgetType == WidgetType.RECOMMENDATIONS || widgetType == WidgetType.GROUP_RECOMMENDATIONS) {
                    return;
                }

                boolean scrolledToTop = mRecyclerView.isScrolledToTop();

                // An upward jump of more than 300 px in one event, or reaching the top, brings the
                // row back.
                if ((dy < -300 || scrolledToTop) && rootView.getVisibility() == View.GONE) {
                    setRootVisible(true, !scrolledToTop);
                } else {
                    if (dy > 70 && rootView.getVisibility() == View.VISIBLE) {
                        // The list is first slid to 0 so it fills the space the hidden row leaves.
                        setRecyclerY(0, false);
                        setRootVisible(false, true);
                    }
                }
            }
        }
    }

    private ScrollListener scrollListener;

    /**
     * Reverses the registrations made in attachToRecycler and initClickListener. It runs from
     * onDestroyView so the list and the rating singleton no longer hold this fragment.
     */
    private void detachListeners() {
        if(mRecyclerView!=null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
            mRecyclerView.removeProductLoadListener(this);
        }

        RatingManager.getInstance().removeListener(this);
    }

    /**
     * Builds the one listener shared by every button and registers for rating changes. It is
     * called on each onCreateView, and detachListeners removes the rating listener again.
     */
    private void initClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryButton b = (CategoryButton) view;
                String categoryId = b.getCategoryId();
                String categoryName = b.getCategoryName();
                int childCategoryCount = b.getChildCategoryCount();
                // Ignores clicks while this button or a subcategory request is still loading, so
                // requests do not overlap.
                if (b.isLoading()) {
                    return;
                }

                if (loadingSubcategories) {
                    return;
                }

                // In recommendation modes a locked category is opened on the browse screen, with
                // its id, name and child count as extras, and the current category stays as it is.
                if ((widgetType.equals(WidgetType.RECOMMENDATIONS) || widgetType.equals(WidgetType.GROUP_RECOMMENDATIONS)) && b.isLocked()) {
                    Bundle extras = new Bundle();
                    extras.putString("categoryId", categoryId);
                    extras.putString("categoryName", categoryName);
                    extras.putInt("categoryChildCount", childCategoryCount);
                    NavigationManager.getInstance().navigateToWithExtras(NavigationManager.Destination.BROWSE, extras);
                } else {
                    b.toggleLoading();
                    // A click on the current category only toggles the button's loading state;
                    // only a different id changes the category and pushes the old one.
                    if (categoryId != null && (currentCategory == null ||
                            !categoryId.equals(currentCategory.categoryId))) {
                        setCurrentCategory(new CategoryDescriptor(categoryId, categoryName, childCategoryCount), true);
                    }
                }
            }
        };

        RatingManager.getInstance().addListener(this);
    }

    /**
     * Before onCreateView the colour is only stored; onCreateView applies it after inflation.
     */
    public void setBackgroundColor(int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        } else {
            backgroundColor = color;
        }
    }

    @Override
    public void refresh() {
        // Refreshing steps back one level, which rebuilds the row for that level.
        navigateBack();
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface CategoryChangeListener {
        void onCategoryChanged(CategoryDescriptor category);
    }

    /**
     * Immutable description of one category level. equals is not overridden here, so the check in
     * setCurrentCategory compares references.
     */
    public static class CategoryDescriptor {
        public final String categoryId;
        public final String categoryName;
        public final int childCount;

        CategoryDescriptor(String categoryId, String categoryName, int childCount) {
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.childCount = childCount;
        }

        /**
         * This descriptor marks the home level. isEmpty requires all three fields to match it.
         */
        public static CategoryDescriptor empty() {
            // Root buttons and restored stack entries also carry Integer.MAX_VALUE as child count,
            // so they go down the subcategory branch of setCurrentCategory; only the empty name
            // and id set this one apart.
            return new CategoryDescriptor("", "", Integer.MAX_VALUE);
        }

        public boolean isEmpty() {
            return categoryId.equals("") && categoryName.equals("") && childCount == Integer.MAX_VALUE;
        }
    }

    /**
     * Arguments of an attachToRecycler call made before the view existed, replayed in
     * onCreateView.
     */
    private static class PendingSetup {
        final WidgetType type;
        final ProductRecyclerView recyclerView;
        final CategoryDescriptor category;
        final ReadyListener listener;

        PendingSetup(WidgetType type, ProductRecyclerView rv, CategoryDescriptor category, ReadyListener listener) {
            this.type = type;
            this.recyclerView = rv;
            this.category = category;
            this.listener = listener;
        }
    }

    public CategoryDescriptor getCurrentCategory() {
        return currentCategory;
    }

    public String getCurrentParentId() {
        return currentParentId;
    }

    /**
     * Pops the previous level without pushing the current one again. With an empty stack but a
     * parent id set it goes home. Otherwise it returns false so the caller can handle the back
     * press. Example: stack [A], current B: the first call shows A, and if A is a root category
     * the next call shows home.
     */
    public boolean navigateBack() {
        if (backStack.size() > 0) {
            setCurrentCategory(this.backStack.pop(), false);

            return true;
        } else if (backStack.size() == 0 && currentParentId != null) {
            setCurrentCategory(CategoryDescriptor.empty(), false);
            return true;
        }

        return false;
    }

    public boolean handleBackPress() {
        return navigateBack();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * BROWSE requests subcategories of the current category with 0 and 50 as its paging arguments;
     * the result arrives in subcategoryCallback. Other modes clear the flag at once so clicks are
     * not blocked.
     */
    protected void loadSubcategories() {
        loadingSubcategories = true;
        switch (widgetType) {
            case BROWSE:
                ApiClients.getMainApi().getBrowseSubcategories(currentCategory.categoryId, 0, 50, subcategoryCallback);
                break;
            default:
                loadingSubcategories = false;
                break;
        }
    }

    /**
     * Rebuilds the home row from the root categories. It also clears the back stack, the parent id
     * and the current category, so the next selection is not pushed onto the stack.
     */
    protected void loadRootCategories() {
        if (categoryList == null) {
            return;
        }

        categoryList.removeAllViews();
        backStack.clear();
        currentParentId = null;
        currentCategory = null;
        CategoryButton categoryButton;
        String categoryId;
        boolean canShow;
        for (TopLevelCategory tlc : CategoryManager.getInstance().getRootCategories()) {
            categoryId = tlc.getCategoryId();
            canShow = true;

            // In group mode, when the group details list root categories, only those are shown;
            // missing details or a missing list show every root category.
            if (widgetType.equals(WidgetType.GROUP_RECOMMENDATIONS) && mRecyclerView != null && mRecyclerView.getGroupDetails() != null &&
                    mRecyclerView.getGroupDetails().getRootCategories() != null && !mRecyclerView.getGroupDetails().getRootCategories().contains(tlc.getCategoryId())) {
                canShow = false;
            }

            if (canShow) {
                categoryButton = new CategoryButton(getContext());
                categoryButton.setCategoryName(tlc.getCategoryName());
                categoryButton.setCategoryId(categoryId);
                categoryButton.setCategoryImageUrl(tlc.getAttributes().getImageUrl());
                categoryButton.setChildCategoryCount(Integer.MAX_VALUE);
                categoryButton.setOnClickListener(clickListener);

                // A category counts as unlocked once it is loved. Locked buttons show progress
                // towards 5 ratings; for example a category rated 3 times shows 3 of 5.
                categoryButton.setLocked(!RatingManager.getInstance().isCategoryLoved(categoryId) && !detached);

                if (categoryButton.isLocked()) {
                    categoryButton.setUnlockTarget(5);
                    categoryButton.setProgressCount(RatingManager.getInstance().getCategoryRatingCount(categoryId));
                }

                categoryList.addView(categoryButton);
            }
        }

        categoryList.setVisibility(View.VISIBLE);
        // The group pager fills the list while it is measured, after this row was measured empty;
        // a posted request lays the new buttons out.
        categoryList.post(categoryList::requestLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Instance retention is requested only for a fragment that is not nested, since the
        // framework does not allow retaining nested fragments.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
        rootView = inflateView(inflater, container);
        categoryList = (ViewGroup) rootView.findViewById(R.id.category_widget_list);
        loaded = false;
        animating = false;
        loadingSubcategories = false;
        initClickListener();
        scrollListener = new ScrollListener();
        readyListeners = new Vector<>();
        changeListeners = new Vector<>();
        backStack = new Stack<>();
        final Context context = getActivity();
        // Shared callback for every subcategory request. On success it may rebuild the back stack,
        // then replaces the buttons and clears the loading flag. On failure it shows a message and
        // hides the row.
        subcategoryCallback = new Callback<SubcategoriesData>() {
            @Override
            public void success(SubcategoriesData subcategoriesData, Response response) {
                CategoryButton categoryButton;
                int addedCount = 0;
                if (categoryList != null) {
                    ParentCategory parentCategory = subcategoriesData.getParentCategory();
                    boolean isTopLevel = parentCategory.getCategoryLevel() == 1;
                    // The stack is rebuilt from the server's parent tree when it is missing, at
                    // level 1, or shorter than the tree. For example, a category opened straight
                    // from extras has an empty stack and a two-entry tree, so both entries are
                    // pushed.
                    if (backStack == null || isTopLevel || (parentCategory.getParentCategoryTree() != null && backStack.size() < parentCategory.getParentCategoryTree().size())) {
                        restoreBackStack(parentCategory);
                    }

                    // An empty result hides the row but leaves the old buttons in place.
                    if (subcategoriesData.getSubcategories().size() > 0) {
                        categoryList.removeAllViews();
                        for (Subcategory category : subcategoriesData.getSubcategories()) {
                            try {
                                categoryButton = new CategoryButton(getContext());
                                categoryButton.setCategoryName(category.getCategoryName());
                                categoryButton.setCategoryId(category.getCategoryId());
                                if (category.getAttributes() != null &&
                                        category.getAttributes().getProductImage() != null &&
                                        !category.getAttributes().getProductImage().isEmpty()) {
                                    // The first product image of the subcategory becomes the
                                    // button image.
                                    categoryButton.setCategoryImageUrl(((ProductImage) category.getAttributes().getProductImage().get(0)).getImageUrl().toString());
                                } else {
                                    Log.d(TAG, "missing image for category: " + category.getCategoryId());
                                }
                                categoryButton.setChildCategoryCount(category.getCountSubcategories());
                                categoryButton.setOnClickListener(clickListener);
                                categoryList.addView(categoryButton);
                                addedCount++;
                            } catch (NullPointerException ex) {
                                Log.d(TAG, "Received subcategory with one or more null required attributes " +
                                        "(id: " + (category != null ? category.getCategoryId() : "null") + " => " +
                                        "skipped subcategory button insertion");
                            }
                        }
                        // The row stays hidden if every subcategory was skipped.
                        categoryList.setVisibility(addedCount > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        categoryList.setVisibility(View.GONE);
                    }
                    loadingSubcategories = false;
                    // scrolls back to the top when children are set
                    ((View) categoryList.getParent()).scrollTo(0, 0);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (categoryList != null && currentCategory != null) {
                    // Network errors are not shown as a message; other errors name the category.
                    // Both hide the row and clear the loading flag.
                    if (error.getKind() != RetrofitError.Kind.NETWORK) {
                        NavigationManager.getInstance().showShortToast(String.format(context.getString(R.string.error_cannot_load_subcategory_list_for), currentCategory != null ? currentCategory.categoryName : "null"));
                    }
                    categoryList.setVisibility(View.GONE);
                    loadingSubcategories = false;
                }
            }
        };

        // Replayed only after the listeners, stack and callback above exist, because
        // attachToRecycler can lead straight to setCurrentCategory and a subcategory request that
        // needs them.
        if (pendingSetup != null) {
            attachToRecycler(pendingSetup.type, pendingSetup.recyclerView, pendingSetup.category, pendingSetup.listener);
            pendingSetup = null;
        }
        if (subcategories != null) {
            subcategoryCallback.success(subcategories, null);
            subcategories = null;
        }

        if (backgroundColor != null) {
            setBackgroundColor(backgroundColor);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        detachListeners();
        pendingSetup = null;
        subcategories = null;

        widgetType = null;
        if (readyListeners != null) {
            readyListeners.clear();
            readyListeners = null;
        }
        if (changeListeners != null) {
            changeListeners.clear();
            changeListeners = null;
        }
        if (categorySelectionListeners != null) {
            categorySelectionListeners.clear();
            categorySelectionListeners = null;
        }
        if (backStack != null) {
            backStack.clear();
            backStack = null;
        }
        categoryList = null;
        rootView = null;
        currentCategory = null;
        currentParentId = null;

        mRecyclerView = null;
        scrollListener = null;
        clickListener = null;
        subcategoryCallback = null;

        super.onDestroyView();
    }

    @Override
    public void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // repositions mRecyclerView below the widget when the widget's layout changes
        if (mRecyclerView != null) {
            setRecyclerY(i4, i2 == i6);
        }
    }

    /**
     * Does nothing in recommendation modes or when the list already sits at recYPos.
     */
    public void setRecyclerY(int recYPos, boolean immediate) {
        if (mRecyclerView != null && widgetType != WidgetType.RECOMMENDATIONS && widgetType != WidgetType.GROUP_RECOMMENDATIONS && mRecyclerView.getY() != recYPos) {
            if (immediate) {
                mRecyclerView.setY(recYPos);
            } else {
                mRecyclerView.animate().translationY(recYPos);
            }
        }
    }

    public static CategoryWidget.CategoryDescriptor createDescriptor(String categoryId, String categoryName, int childCount) {
        return new CategoryWidget.CategoryDescriptor(categoryId, categoryName, childCount);
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_category_widget, container, false);
    }

    /**
     * Listeners added before onCreateView or after onDestroyView are dropped, because the list is
     * null then; duplicates are ignored.
     */
    public void addChangeListener(CategoryChangeListener listener) {
        if (changeListeners != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    /**
     * Unlike the other listener lists, this one is created on first use, so it can be filled
     * before the view exists.
     */
    public void addCategorySelectListener(CategorySelectListener listener) {
        if (categorySelectionListeners == null) {
            categorySelectionListeners = new Vector<>();
        }

        if (!categorySelectionListeners.contains(listener)) {
            categorySelectionListeners.add(listener);
        }
    }

    /**
     * Tree entries are pushed in list order, so the last entry of the tree is popped first. Each
     * gets Integer.MAX_VALUE children, so going back to it loads its subcategories again.
     */
    protected void restoreBackStack(ParentCategory parentCategory) {
        if (backStack == null) {
            backStack = new Stack<>();
        } else {
            backStack.clear();
        }
        List<Category> parentCategoryTree = parentCategory.getParentCategoryTree();
        if (parentCategoryTree != null) {
            for (Category category : parentCategoryTree) {
                backStack.push(new CategoryDescriptor(category.getCategoryId(), category.getCategoryName(), Integer.MAX_VALUE));
            }
        }
    }

    public void attachToRecycler(WidgetType type, ProductRecyclerView rv, final ReadyListener listener) {
        attachToRecycler(type, rv, null, listener);
    }

    /**
     * Binds the widget to a list, or stores the call while the view does not exist yet. Removing
     * each listener before adding it keeps a single registration when this is called again.
     */
    public void attachToRecycler(WidgetType type, ProductRecyclerView rv, CategoryDescriptor category, final ReadyListener listener) {
        if (rootView == null) {
            pendingSetup = new PendingSetup(type, rv, category, listener);
        } else {
            try {
                widgetType = type;
                mRecyclerView = rv;
                detached = mRecyclerView == null;

                rootView.removeOnLayoutChangeListener(this);
                rootView.addOnLayoutChangeListener(this);
                if (!detached) {
                    switch (widgetType) {
                        case BROWSE:
                            mRecyclerView.setType(ProductRecyclerView.ListType.BROWSE);
                            break;
                        case RECOMMENDATIONS:
                            mRecyclerView.setType(ProductRecyclerView.ListType.RECOMMENDATIONS);
                            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.category_widget_dark_background));
                            break;
                        case GROUP_RECOMMENDATIONS:
                            mRecyclerView.setType(ProductRecyclerView.ListType.GROUP_RECOMMENDATIONS);
                            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.category_widget_dark_background));
                            break;
                        default:
                            Log.d(TAG, "Unknown category widget type: cannot set recycler view type");
                            break;
                    }

                    mRecyclerView.removeOnScrollListener(scrollListener);
                    mRecyclerView.addOnScrollListener(scrollListener);
                    mRecyclerView.removeProductLoadListener(this);
                    mRecyclerView.addProductLoadListener(this);
                }

                // A ready listener is kept only when a list is attached, since only the list's
                // load status fires it.
                if (!detached && listener != null & readyListeners != null && !readyListeners.contains(listener)) {
                    readyListeners.add(listener);
                }

                // Without a list no load status will arrive, so the root buttons are built and the
                // listener is told at once.
                if (detached) {
                    loadRootCategories();
                    if (listener != null) {
                        listener.onReady();
                    }
                } else {
                    // A null category starts at the home level.
                    setCurrentCategory(category == null ? CategoryDescriptor.empty() : category, true);
                }
            } catch (IllegalStateException ex) {
                Log.d(TAG, "Some of the required managers was not initialized...request the activity to recreate");
                if (getActivity() != null) {
                    getActivity().recreate();
                }
            }
        }
    }

    @Override
    public void onLoadStatus(ProductRecyclerView.ProductLoadListener.LoadStatus result) {
        // Ready listeners fire on the first load status only. loaded is reset to false only in
        // onCreateView.
        if (!loaded) {
            loaded = true;
            for (ReadyListener l : readyListeners) {
                l.onReady();
            }
        }
        // Every status is logged, not only the first one.
        Log.d(TAG, "received LoadingResult outcome " + result.toString());
    }

    /**
     * Makes a category current. It fetches its products (an empty id at home), then fills the row
     * with root buttons, loads subcategories, or hides the row when there are no children. Change
     * listeners are told in every case where a list is attached.
     */
    private void setCurrentCategory(CategoryDescriptor categoryDescriptor, boolean isBackAllowed) {
        if (mRecyclerView != null) {
            boolean isHome = categoryDescriptor.isEmpty();

            boolean continueLogic = true;
            if (widgetType.equals(WidgetType.RECOMMENDATIONS) || widgetType.equals(WidgetType.GROUP_RECOMMENDATIONS)) {
                // In recommendation modes with no loved category yet, home shows only the root
                // buttons and fetches no products.
                if (isHome && !RatingManager.getInstance().hasLovedCategory()) {
                    loadRootCategories();
                    continueLogic = false;
                }
            }

            if (continueLogic) {
                // The old category is pushed only for forward moves to a different instance; back
                // navigation passes false so popped entries are not pushed again.
                if (isBackAllowed && currentCategory != null && !currentCategory.equals(categoryDescriptor)) {
                    backStack.push(currentCategory);
                }

                currentCategory = categoryDescriptor;
                mRecyclerView.fetchProducts(currentCategory.categoryId, true);

                if (isHome) {
                    currentParentId = null;
                    loadRootCategories();
                    setRootVisible(true, true);
                } else if (categoryDescriptor.childCount > 0) {
                    // currentParentId changes only when CategoryManager reports the category as
                    // a root category. Otherwise it keeps its previous value.
                    if (CategoryManager.getInstance().isRootCategory(currentCategory.categoryId)) {
                        currentParentId = currentCategory.categoryId;
                    }
                    if (widgetType == WidgetType.RECOMMENDATIONS || widgetType == WidgetType.GROUP_RECOMMENDATIONS) {
                        setRootVisible(false, false);
                    }
                    loadSubcategories();
                } else {
                    categoryList.setVisibility(View.GONE);
                }
            }

            for (CategoryChangeListener l : changeListeners) {
                l.onCategoryChanged(categoryDescriptor);
            }
        } else {
            // With no list attached, a detached widget passes the choice on to its select
            // listeners instead of showing it.
            Log.d(TAG, "null mRecyclerView in processCategoryDescriptor");
            if (detached) {
                if (categorySelectionListeners != null) {
                    for (CategorySelectListener l : categorySelectionListeners) {
                        l.onCategorySelected(categoryDescriptor);
                    }
                }
            }
        }
    }

    /**
     * Clears any leftover animating flag and, when shown, lines the list up with the row again.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        animating = false;
        if (this.visible) {
            alignRecyclerView();
        }
    }

    /**
     * Hiding slides the row up by its height while fading it out, and sets it GONE only if it
     * really ended fully transparent. Showing happens only while the visible field is false.
     */
    public void setRootVisible(boolean visible, boolean animated) {
        animating = true;
        if (!visible) {
            rootView.animate().translationY(-rootView.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (rootView != null) {
                        rootView.setVisibility((rootView.getAlpha() == 0.0f ? View.GONE : View.VISIBLE));
                        animating = false;
                    }
                }
            });
        } else if (!this.visible) {
            rootView.setVisibility(View.VISIBLE);
            rootView.animate().translationY(0).alpha(1.0f);
            animating = false;
        }
    }

    @Override
    public void onRatingsChanged(List<Pair<String, RatingManager.Rating>> ratings) {
        if (getActivity() != null) {
            if (currentParentId == null) {
                loadRootCategories();
            }
        } else {
            Log.d(TAG, "dangling category widget: " + toString());
        }
    }

    @Override
    public void onCategorySelected(CategoryDescriptor category) {
        if (!detached) {
            setCurrentCategory(category, true);
        }
    }
}
