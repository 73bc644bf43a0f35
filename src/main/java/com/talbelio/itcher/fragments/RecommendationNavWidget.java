/*
 * Fragment widget that adds a recommendation filter panel to a category navigator, fetching each
 * category's filters from the API and turning them into on-screen sections. loadSubcategories
 * fetches a map of category id to filter-type name to filters, then copies the current category's
 * entry into selectedFilters. showFilterSections sorts that entry into fixed slots and builds a
 * range seekbar or option list for each slot. User actions flip the enabled flag on the shared
 * RecommendationFilter objects, and handle() routes the clear, toggle and apply buttons. Apply
 * collects the enabled ids and either saves them on the server before giving them to
 * RecommendationsActivity, or gives them straight to GroupRecommendationsActivity.
 */
package com.talbelio.itcher.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.activities.RecommendationsActivity;
import com.talbelio.itcher.adapters.FilterAdapter;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.filters.RecommendationFilter;
import com.talbelio.itcher.models.filters.RecommendationFilter.FilterType;
import com.talbelio.itcher.models.filters.RecommendationFiltersUpdateResult;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.utils.DisplayUtils;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.RecommendationFilterRecyclerView;
import com.talbelio.itcher.views.widgets.ViewHandler;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends the base category widget, reusing its category state (currentParentId, currentCategory,
 * mRecyclerView, rootView), and acts as the ViewHandler for the panel's buttons.
 */
public class RecommendationNavWidget extends CategoryWidget implements ViewHandler {

    private static final String TAG = "RecommendationNavWidget";

    /**
     * Set by initWithPreselectedRootCategory when the given root id resolves to a category; when
     * true, navigateBack closes the activity instead of moving up a level.
     */
    private boolean hasPreselectedRoot = false;
    private ViewGroup filterPanel;
    /**
     * The whole server response, keyed first by category id and then by filter-type name; it is
     * replaced on every successful load.
     */
    private Map<String, Map<String, List<RecommendationFilter>>> filtersByCategory;
    /**
     * Shallow copy of one category's inner map, so its lists and filter objects are the same
     * instances held in filtersByCategory, and enabling or disabling a filter here changes both.
     */
    private Map<String, List<RecommendationFilter>> selectedFilters;
    /**
     * Notified by showFilterSections once the panel is made visible; set and cleared by the two
     * listener methods at the end of the class.
     */
    private FiltersListener filtersListener;
    /**
     * False from the moment a category's filters start loading, true again after returning to the
     * root categories; detachListeners reports it.
     */
    private boolean active = true;
    /**
     * True only while addRangeSection configures a seekbar, so the change events the seekbar fires
     * during setup don't rewrite the enabled flags.
     */
    private boolean rangeSeekbarUpdating;

    /**
     * Applies the current selection: gathers enabled ids and routes them by host activity type;
     * any other host, or a detached fragment, does nothing.
     */
    private void initClickListener() {

        // Captured once and final, so the callback hands the activity the same list that was sent
        // to the server.
        final List<String> enabledIds = getEnabledFilterIds();

        if (getActivity() instanceof RecommendationsActivity) {
            // Ids are stored on the server for currentParentId as one comma-joined string, e.g.
            // ["12","40"] becomes "12,40"; an empty selection sends an empty string.
            ApiClients.getMainApi().setUserProductFilters(UserManager.getInstance().getOwnUserId(), currentParentId, StringUtils.join(enabledIds, ","), new Callback<RecommendationFiltersUpdateResult>() {
                @Override
                public void success(RecommendationFiltersUpdateResult result, Response response) {
                    // The activity is checked again because the response can arrive after the
                    // fragment left its activity; a null activity fails instanceof and falls into
                    // the error toast.
                    if (result.isSuccess() && getActivity() instanceof RecommendationsActivity) {
                        ((RecommendationsActivity) getActivity()).setRecommendationFilterIds(enabledIds);
                    } else {
                        NavigationManager.getInstance().showShortToastById(R.string.error_filtering_recommendations);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    NavigationManager.getInstance().showShortToastById(R.string.error_filtering_recommendations);
                    Log.e(TAG, "Could not filter user recs for category " + currentParentId + ", " + error.getMessage());
                }
            });
        } else if (getActivity() instanceof GroupRecommendationsActivity) {
            ((GroupRecommendationsActivity) getActivity()).updateRecommendations(enabledIds);
        }
    }

    /**
     * Walks every section list in selectedFilters and collects the product filter ids of enabled
     * filters, in map iteration order; at the root level or before any load it returns an empty
     * list.
     */
    private List<String> getEnabledFilterIds() {
        List<String> enabledIds = new ArrayList<>();
        if (currentParentId != null && selectedFilters != null) {
            for (String key : selectedFilters.keySet()) {
                for (RecommendationFilter filter : selectedFilters.get(key)) {
                    if (filter.isEnabled()) {
                        enabledIds.add(filter.getProductFilterId());
                    }
                }
            }
        }
        return enabledIds;
    }

    /**
     * Rebuilds the panel for the current category with every filter disabled; because the lists
     * are shared, the disabled state also lands in filtersByCategory, but nothing is sent until
     * Apply.
     */
    private void clearFilters() {
        if (currentParentId != null) {
            // Old section views are removed first so the rebuilt sections don't stack under the
            // previous ones.
            filterPanel.removeAllViews();
            selectedFilters = new HashMap<>();
            selectedFilters.putAll(filtersByCategory.get(currentParentId));

            if (currentParentId != null && selectedFilters != null) {
                for (String key : selectedFilters.keySet()) {
                    for (RecommendationFilter filter : selectedFilters.get(key)) {
                        filter.setEnabled(false);
                    }
                }
            }
            // Sections are rebuilt from the now all-disabled lists, so option lists show nothing
            // selected and range thumbs get no start values.
            showFilterSections(selectedFilters);
        }
    }

    @Override
    public boolean navigateBack() {
        // At the root level, or when the root was preselected, back closes the activity and
        // returns false; otherwise the base class moves up a level.
        if (hasPreselectedRoot || currentParentId == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return false;
        }
        return super.navigateBack();
    }

    @Override
    public void loadSubcategories() {

        // Hides the category list and marks the widget inactive, then fetches the user's filters;
        // both branches call the same endpoint and differ only in what they do with the enabled
        // flags.
        loadingSubcategories = true;
        categoryList.setVisibility(View.GONE);

        active = false;

        // Recommendations filters for the user's own recommendations
        if (widgetType.equals(WidgetType.RECOMMENDATIONS)) {

            // Own recommendations keep the enabled flags the server returned, so a saved selection
            // reappears.
            ApiClients.getMainApi().getUserProductFilters(UserManager.getInstance().getOwnUserId(), new Callback<Map<String, Map<String, List<RecommendationFilter>>>>() {
                @Override
                public void success(Map<String, Map<String, List<RecommendationFilter>>> filters, Response response) {
                    loadingSubcategories = false;

                    // The full map is kept so clearFilters can later rebuild from it without
                    // another request.
                    filtersByCategory = filters;

                    // Show filters
                    if (currentCategory != null && (filtersByCategory.containsKey(currentCategory.categoryId))) {
                        // Copy of the inner map only; the filter lists inside are shared with
                        // filtersByCategory.
                        selectedFilters = new HashMap<>();
                        selectedFilters.putAll(filtersByCategory.get(currentCategory.categoryId));
                        // The recycler gets the saved enabled ids before the sections are built,
                        // so the first product list already reflects the saved selection.
                        mRecyclerView.setEnabledRecommendationFilterIds(getEnabledFilterIds());
                        showFilterSections(selectedFilters);

                        // attachFilterListener is reached through NavigationManager's activity; an
                        // IllegalStateException from unready managers is logged and the filters
                        // stay shown.
                        try {
                            Activity activity = NavigationManager.getInstance().getActivity();
                            if (activity instanceof RecommendationsActivity) {
                                ((RecommendationsActivity) activity).attachFilterListener();
                            }
                        } catch (IllegalStateException e) {
                            Log.d(TAG, "Cannot complete intro flow due to uninitialized managers");
                        }
                    } else {
                        // Categories with no entry in the response, or no current category, hide
                        // the panel.
                        filterPanel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingSubcategories = false;

                    // The toast appears only when a category is selected, but the panel is hidden
                    // in every failure.
                    if (currentCategory != null) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_Load_recs_filters);
                        Log.e(TAG, "Could not load recommendation filters " + error.toString());
                    }
                    filterPanel.setVisibility(View.GONE);
                }
            });
        }
        // Other widget types start with every filter disabled
        else {
            // Other widget types load the same map but start from nothing selected, ignoring the
            // server's enabled flags.
            ApiClients.getMainApi().getUserProductFilters(UserManager.getInstance().getOwnUserId(), new Callback<Map<String, Map<String, List<RecommendationFilter>>>>() {
                @Override
                public void success(Map<String, Map<String, List<RecommendationFilter>>> filters, Response response) {
                    loadingSubcategories = false;

                    filtersByCategory = filters;

                    // Show filters
                    if (currentCategory != null && (filtersByCategory.containsKey(currentCategory.categoryId))) {
                        selectedFilters = new HashMap<>();
                        selectedFilters.putAll(filtersByCategory.get(currentCategory.categoryId));

                        // Disable all filters
                        if (currentParentId != null && selectedFilters != null) {
                            for (String key : selectedFilters.keySet()) {
                                for (RecommendationFilter filter : selectedFilters.get(key)) {
                                    filter.setEnabled(false);
                                }
                            }
                        }
                        // The recycler is not given ids here, since every filter has just been
                        // disabled.
                        showFilterSections(selectedFilters);
                    } else {
                        filterPanel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    loadingSubcategories = false;

                    if (currentCategory != null) {
                        NavigationManager.getInstance().showShortToastById(R.string.error_cannot_Load_recs_filters);
                        Log.e(TAG, "Could not load recommendation filters " + error.toString());
                    }
                    filterPanel.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void loadRootCategories() {
        // Returning to the root clears the recycler's filters, empties and hides the panel, marks
        // the widget active, and asks RecommendationsActivity to refresh its side menu.
        super.loadRootCategories();

        if (mRecyclerView != null) {
            // Null checks cover calls made before the recycler is attached or the view is created.
            mRecyclerView.clearRecommendationFilters();
        }
        if (filterPanel != null) {
            filterPanel.removeAllViews();
            filterPanel.setVisibility(View.GONE);
        }

        active = true;

        try {
            if (getActivity() instanceof RecommendationsActivity) {
                ((RecommendationsActivity) getActivity()).updateSideMenu();
            }
        } catch (Exception e) {
            // Any exception from the side-menu refresh is logged and ignored so that navigating to
            // the root still completes.
            Log.d(TAG, "Cannot complete couple recs highlighter check due to uninitialized managers");
        }
    }

    /**
     * Returns the active flag: true at the root level, false once a category's filters have
     * started loading.
     */
    public boolean detachListeners() {
        return active;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // filterPanel is looked up in the view returned by the base class and stays null until
        // this runs, which is why loadRootCategories checks it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        filterPanel = (ViewGroup) rootView.findViewById(R.id.recommendations_filter_panel);

        return rootView;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the caller is responsible for adding the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_filter_recommendations_widget, container, false);
    }

    @Override
    public void onLoadStatus(ProductRecyclerView.ProductLoadListener.LoadStatus loadStatus) {
        // Shows the too-much-filtering toast only when the first page (index 0) comes back empty
        // while at least one filter is enabled; empty later pages and unfiltered empty results
        // show nothing.
        super.onLoadStatus(loadStatus);

        // Show toast for too much filter selection
        if (loadStatus != null && loadStatus == ProductRecyclerView.ProductLoadListener.LoadStatus.SUCCESS_NO_ITEMS && mRecyclerView.getCurrentPaginationIndex() == 0 && getEnabledFilterIds().size() > 0) {
            NavigationManager.getInstance().showShortToastById(R.string.info_too_much_filtering);
        }
    }

    /**
     * Resolves the root id through CategoryManager into this widget's CategoryDescriptor; a null
     * id, an unknown id or an uninitialized CategoryManager leave rootCategory null, so
     * hasPreselectedRoot stays false and the widget attaches without a root.
     */
    public void initWithPreselectedRootCategory(WidgetType widgetType, ProductRecyclerView recyclerView, String rootCategoryId, ReadyListener readyListener) {
        CategoryDescriptor rootCategory = null;
        try {
            if (rootCategoryId != null) {
                CategoryManager.CategoryDescriptor descriptor = CategoryManager.getInstance().getCategory(rootCategoryId);
                if (descriptor != null) {
                    rootCategory = new CategoryDescriptor(descriptor.category.getCategoryId(), descriptor.category.getCategoryName(), 1);
                }
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "Failed to get extended category descriptor from CategoryManager in initWithPreselectedRootCategory");
        }
        hasPreselectedRoot = (rootCategory != null);
        attachToRecycler(widgetType, recyclerView, rootCategory, readyListener);
    }

    /**
     * Sorts sections into fixed slots with a TreeMap: RELEASE_YEAR and YEAR_PUBLISHED 0, DECADE 1
     * (Music only), GENRE 2, STYLE 3, PLATFORM 4, STREAMING_PROVIDER 5, and drops all other types.
     * Example: keys GENRE, PLATFORM and RELEASE_YEAR come out as RELEASE_YEAR, GENRE, PLATFORM,
     * with RELEASE_YEAR first and PLATFORM last.
     */
    private void showFilterSections(Map<String, List<RecommendationFilter>> filters) {

        if (filters != null && !filters.isEmpty()) {
            TreeMap<Integer, Pair<RecommendationFilter.FilterType, List<RecommendationFilter>>> ordered = new TreeMap<>();
            // Looked up once and used both for the Music check and for deciding whether to show
            // the panel.
            CategoryManager.CategoryDescriptor rootCategoryDescriptor = CategoryManager.getInstance().getCategory(currentCategory.categoryId);

            for (String key : filters.keySet()) {

                List<RecommendationFilter> f = filters.get(key);
                // Names that fromName cannot map give null and are logged and skipped.
                RecommendationFilter.FilterType filterType = RecommendationFilter.FilterType.fromName(key);

                if (filterType != null) {

                    // Every case below overwrites this starting value, and default sets -1, which
                    // means the section is dropped.
                    int index = 1;
                    switch (filterType) {
                        case RELEASE_YEAR:
                            index = 0;
                            break;
                        case GENRE:
                            index = 2;
                            break;
                        case STYLE:
                            index = 3;
                            break;
                        case PLATFORM:
                            index = 4;
                            break;
                        case STREAMING_PROVIDER:
                            index = 5;
                            break;
                        case YEAR_PUBLISHED: // display only with index 0
                            index = 0;
                            break;
                        case DECADE: // display only for Music
                            // DECADE is kept only when the category name equals the Music label,
                            // ignoring case.
                            if (rootCategoryDescriptor != null && rootCategoryDescriptor.category != null && rootCategoryDescriptor.category.getCategoryName().equalsIgnoreCase(CategoryManager.CategoryType.MUSIC.label)) {
                                index = 1;
                            } else {
                                index = -1;
                            }
                            break;
                        default:
                            index = -1;
                            break;
                    }

                    if (index != -1) {
                        // Two types that share a slot overwrite each other, so when both
                        // RELEASE_YEAR and YEAR_PUBLISHED are present, only the one visited last
                        // is shown.
                        ordered.put(index, new Pair<>(filterType, f));
                    }
                } else {
                    Log.d(TAG, "Found unexpected recommendation filter " + key + ", skipping");
                }
            }

            if (ordered.size() > 0) {
                // The copy has the same ascending key order as ordered, so iteration runs from
                // slot 0 upward.
                TreeMap<Integer, Pair<RecommendationFilter.FilterType, List<RecommendationFilter>>> sortedTreeMap = new TreeMap<>(ordered);
                for (int index : sortedTreeMap.keySet()) {
                    Pair<RecommendationFilter.FilterType, List<RecommendationFilter>> pair = sortedTreeMap.get(index);
                    // isFirst and isLast drive styling; a single section is both first and last,
                    // so it gets the plain style.
                    boolean isLast = index == sortedTreeMap.lastKey();
                    boolean isFirst = index == sortedTreeMap.firstKey();

                    // Year types become range seekbars; every other kept type becomes an option
                    // list.
                    switch (pair.first) {
                        case RELEASE_YEAR: // RangeSeekbars
                        case YEAR_PUBLISHED:
                            addRangeSection(pair.first, pair.second, isFirst, isLast);
                            break;
                        default:
                            // Simple option filters
                            addOptionSection(pair.first, pair.second, isFirst, isLast);
                            break;
                    }
                }

                // The panel is shown and the listener notified only when the category descriptor
                // exists; without it, sections are still added but the panel's visibility is left
                // unchanged.
                if (rootCategoryDescriptor != null) {
                    filterPanel.setVisibility(View.VISIBLE);
                    if (filtersListener != null) {
                        filtersListener.onFiltersReady();
                    }
                }
            }
        }
    }

    /**
     * Builds one option section: title and styling, the full list plus its enabled subset handed
     * to the option recycler, a search bar for large sections, and removable selected labels for
     * platforms and streaming providers.
     */
    private void addOptionSection(FilterType sectionName, List<RecommendationFilter> sectionFilters, boolean isFirst, boolean isLast) {

        if (sectionFilters != null && sectionFilters.size() > 0) {
            // Inflated with no parent, so the section gets its layout params when addView adds it
            // to filterPanel.
            ViewGroup optionsSection = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recommendations_filter_single_option_section, null);

            TextView filterTitle = (TextView) optionsSection.findViewById(R.id.filter_title);
            filterTitle.setText(sectionName.filterName);
            styleSection(optionsSection, isFirst, isLast);

            // A separate list of enabled filters that addSelectedFilters later shrinks as labels
            // are removed.
            List<RecommendationFilter> enabledFilters = new ArrayList<>();
            for (RecommendationFilter filter : sectionFilters) {
                if (filter.isEnabled()) {
                    enabledFilters.add(filter);
                }
            }
            RecommendationFilterRecyclerView optionRecyclerView = (RecommendationFilterRecyclerView) optionsSection.findViewById(R.id.recommendation_filter_recycler_view);
            // Platforms and streaming providers use layout type 1, the other sections type 0
            switch (sectionName) {
                case STREAMING_PROVIDER:
                case PLATFORM:
                    // The last argument passes the current category id along with the filters and
                    // layout type.
                    optionRecyclerView.setFilters(sectionFilters, enabledFilters, 1, currentCategory.categoryId);
                    break;
                case GENRE:
                case STYLE:
                case DECADE:
                    // These cases and the two above cover every type that showFilterSections sends
                    // to this method.
                    optionRecyclerView.setFilters(sectionFilters, enabledFilters, 0, currentCategory.categoryId);
                    break;
            }

            // Set up the search icon and search listener only when the section has enough filters
            if (sectionFilters.size() >= getResources().getInteger(R.integer.recommendation_filters_show_search_icon_threshold)) {
                setupSearch(sectionName, optionsSection, optionRecyclerView, sectionFilters);
            }

            if (sectionName == FilterType.STREAMING_PROVIDER || sectionName == FilterType.PLATFORM) {
                // Only platform and streaming provider sections get the panel of removable
                // selected labels.
                addSelectedFilters(optionsSection, enabledFilters, sectionFilters, optionRecyclerView, isFirst, isLast);
            }

            filterPanel.addView(optionsSection);
        }
    }

    /**
     * Shows the widget only when asked to and no category is selected; in every other case the
     * root view is hidden.
     */
    public void setPanelVisible(boolean makeVisible) {
        if (rootView != null) {
            int visibility = View.GONE;
            if (makeVisible && currentCategory == null) {
                visibility = View.VISIBLE;
            }
            rootView.setVisibility(visibility);
        }
    }

    /**
     * Goes back to the root categories, then shows or hides the widget.
     */
    public void resetState(boolean visible, boolean animated) {
        // Resetting before changing visibility means the widget never becomes visible while still
        // showing the previous category's filters.
        loadRootCategories();
        setRootVisible(visible, animated);
    }

    /**
     * Open means the root view exists and is VISIBLE; a view that is INVISIBLE or GONE counts as
     * closed.
     */
    public boolean isPanelOpen() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * The root level is when no parent category is set, the same test navigateBack uses.
     */
    public boolean isRootLevel() {
        return currentParentId == null;
    }

    public void clearFiltersListener(FiltersListener filtersListener) {
        // Setting the field to null stops onFiltersReady calls from later loads.
        this.filtersListener = null;
    }

    /**
     * Shows a section's enabled filters as removable labels in a FlowLayout and keeps the labels,
     * enabledFilters and the option recycler in step, with a toggle that collapses or expands the
     * labels.
     */
    private void addSelectedFilters(View section, final List<RecommendationFilter> enabledFilters, final List<RecommendationFilter> sectionFilters, final RecommendationFilterRecyclerView optionRecyclerView, final boolean isFirst, final boolean isLast) {
        final View selectedPanelWrapper = section.findViewById(R.id.selected_filters_panel_wrapper);
        // Initial visibility comes from the starting counts; each later add or remove recomputes
        // it.
        updateSelectedPanelVisibility(enabledFilters.size(), sectionFilters.size(), selectedPanelWrapper);
        final FlowLayout selectedPanel = (FlowLayout) selectedPanelWrapper.findViewById(R.id.selected_filters_panel);

        // Clicking a selected label disables its filter and removes the label
        final View.OnClickListener removeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag set in createSelectedFilterView lets one shared listener find the filter
                // behind any clicked label.
                RecommendationFilter filter = (RecommendationFilter) view.getTag();
                filter.setEnabled(false);
                // Disabling the filter and passing it back to the option recycler keeps the two
                // views showing the same state.
                optionRecyclerView.addFilter(filter);
                enabledFilters.remove(filter);
                selectedPanel.removeView(view);
                updateSelectedPanelVisibility(enabledFilters.size(), sectionFilters.size(), selectedPanelWrapper);
            }
        };
        // Each label gets the same shared remove listener.
        for (RecommendationFilter filter : enabledFilters) {
            View selectedView = createSelectedFilterView(filter, isFirst, isLast);
            selectedView.setOnClickListener(removeClickListener);
            selectedPanel.addView(selectedView);
        }

        final TextView toggleLabel = (TextView) selectedPanelWrapper.findViewById(R.id.selected_filters_toggle_label);
        final ImageView toggleIcon = (ImageView) selectedPanelWrapper.findViewById(R.id.selected_filters_toggle_icon);
        toggleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing slides the panel up by its own height while fading it out; GONE is
                // set only if alpha reached 0 at the end, so an expand started mid-animation
                // leaves it visible.
                if (selectedPanel.getVisibility() == View.VISIBLE) {
                    selectedPanel.animate().translationY(-selectedPanel.getHeight()).alpha(0.0F).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (selectedPanel != null) {
                                selectedPanel.setVisibility(selectedPanel.getAlpha() == 0.0F ? View.GONE : View.VISIBLE);
                            }
                        }
                    });
                    toggleLabel.setText(getString(R.string.label_filter_show));
                    // Chevrons are white on the highlighted last section and black elsewhere,
                    // matching styleSection.
                    toggleIcon.setImageResource(isLast && !isFirst ? R.drawable.vd_icon_chev_down_white : R.drawable.vd_icon_chev_down_black);
                } else {
                    // Expanding restores translation and alpha and sets VISIBLE at once so the
                    // animation can be seen.
                    selectedPanel.animate().translationY(0.0F).alpha(1.0F);
                    selectedPanel.setVisibility(View.VISIBLE);
                    toggleLabel.setText(getString(R.string.label_filter_hide));
                    toggleIcon.setImageResource(isLast && !isFirst ? R.drawable.vd_icon_chev_up_white : R.drawable.vd_icon_chev_up_black);
                }
            }
        });

        // Keep the selected labels in sync with the option list
        optionRecyclerView.setFilterClickListener(new FilterAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(RecommendationFilter filter) {
                // A filter enabled in the option list gets a new label wired to the same remove
                // listener.
                if (filter.isEnabled()) {
                    View selectedView = createSelectedFilterView(filter, isFirst, isLast);
                    selectedPanel.addView(selectedView);
                    updateSelectedPanelVisibility(enabledFilters.size(), sectionFilters.size(), selectedPanelWrapper);
                    selectedView.setOnClickListener(removeClickListener);
                } else {
                    // findViewWithTag matches the label tagged with this filter; a disabled filter
                    // with no label changes nothing.
                    View selectedView = selectedPanel.findViewWithTag(filter);
                    if (selectedView != null) {
                        selectedPanel.removeView(selectedView);
                        enabledFilters.remove(filter);
                        updateSelectedPanelVisibility(enabledFilters.size(), sectionFilters.size(), selectedPanelWrapper);
                    }
                }
            }
        });
    }

    /**
     * Builds one selected label tagged with its filter and showing the filter's match key; white
     * text and a white x on the highlighted last section, gray elsewhere.
     */
    private View createSelectedFilterView(RecommendationFilter filter, boolean isFirst, boolean isLast) {
        ViewGroup selectedItem = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recommendations_filter_selected_extra_item, null);
        selectedItem.setTag(filter);
        TextView filterName = (TextView) selectedItem.findViewById(R.id.selected_filter_name);
        filterName.setText(filter.getProductFilterMatchKey());
        ImageView removeIcon = (ImageView) selectedItem.findViewById(R.id.selected_filter_x_icon);
        int textColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.light_gray_text);
        int removeIconRes;
        if (isLast && !isFirst) {
            textColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white);
            removeIconRes = R.drawable.vd_icon_x_white;
        } else {
            removeIconRes = R.drawable.vd_icon_x_gray;
        }
        filterName.setTextColor(textColor);
        removeIcon.setImageResource(removeIconRes);
        return selectedItem;
    }

    private void updateSelectedPanelVisibility(int selectedCount, int totalCount, View selectedPanelWrapper) {
        // Shown only when the section holds at least the toggle threshold of filters and strictly
        // more selections than the show threshold; e.g. with thresholds 10 and 0, twelve platforms
        // with one selected show it, and with none selected they hide it.
        selectedPanelWrapper.setVisibility(totalCount >= getResources().getInteger(R.integer.recommendation_filters_toggle_selected_labels_threshold)
                && selectedCount > getResources().getInteger(R.integer.recommendation_filters_show_selected_labels_threshold) ? View.VISIBLE : View.GONE);
    }

    /**
     * Wires the search UI: the icon swaps the title bar for the search bar, each text change
     * filters the option list, and the close icon clears the text and brings the title bar back.
     */
    private void setupSearch(FilterType filterType, View section, final RecommendationFilterRecyclerView optionRecyclerView, final List<RecommendationFilter> sectionFilters) {
        ImageButton searchButton = (ImageButton) section.findViewById(R.id.icon_filter_search);
        final View titleBar = section.findViewById(R.id.filter_title_bar);
        final View searchBar = section.findViewById(R.id.filter_search_bar);
        final EditText searchInput = (EditText) section.findViewById(R.id.filter_search_input);
        View searchCloseIcon = section.findViewById(R.id.filter_search_close_icon);
        final View noResultsLabel = section.findViewById(R.id.filter_no_results_placeholder);

        // Sections whose layout lacks these views get no search at all.
        if (searchButton != null && searchInput != null && searchBar != null) {
            searchButton.setVisibility(View.VISIBLE);
            searchInput.setHint(getString(R.string.action_search) + " " + filterType.filterName);

            // Search bar takes two thirds of the screen width
            int searchBarWidth = DisplayUtils.getDisplaySize(getActivity()).width * 2 / 3;
            ViewGroup.LayoutParams layoutParams = searchBar.getLayoutParams();
            layoutParams.width = searchBarWidth;
            searchBar.setLayoutParams(layoutParams);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchBar.setVisibility(View.VISIBLE);
                    titleBar.setVisibility(View.GONE);
                }
            });
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // Each text change rescans the whole section list, not the previous results.
                    filterSearch(text.toString(), optionRecyclerView, noResultsLabel, sectionFilters);
                }

                @Override
                public void afterTextChanged(Editable editable) {}

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
            });
            searchCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchInput != null) {
                        // Clearing the text fires the watcher with an empty query, which restores
                        // the full list before the bar is hidden.
                        searchInput.setText("");
                    }
                    titleBar.setVisibility(View.VISIBLE);
                    searchBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Case-insensitive substring match on each filter's match key, e.g. "ro" matches "Rock" and
     * "Progressive"; a null or empty query restores the full list and hides the no-results label.
     */
    private void filterSearch(String query, RecommendationFilterRecyclerView optionRecyclerView, View noResultsLabel, List<RecommendationFilter> sectionFilters) {
        List<RecommendationFilter> matchingFilters = new ArrayList<>();
        if (query != null && !query.isEmpty()) {
            for (RecommendationFilter filter : sectionFilters) {
                if (filter.getProductFilterMatchKey().toLowerCase().contains(query.toLowerCase())) {
                    matchingFilters.add(filter);
                }
            }
            optionRecyclerView.setSearchFilters(matchingFilters);
            // The no-results label is shown only when a non-empty query matches nothing.
            noResultsLabel.setVisibility(matchingFilters.size() <= 0 ? View.VISIBLE : View.GONE);
        } else {
            optionRecyclerView.setSearchFilters(sectionFilters);
            noResultsLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Treats the list as ascending numeric keys: the first and last entries set the seekbar
     * bounds, the first and last enabled entries set the thumbs, and later drags rewrite the
     * enabled flags through updateRangeFilters.
     */
    private void addRangeSection(final FilterType filterType, List<RecommendationFilter> sectionFilters, boolean isFirst, boolean isLast) {
        if (sectionFilters != null && sectionFilters.size() > 0) {
            // Set before any seekbar setup so change events fired during configuration only update
            // the labels.
            rangeSeekbarUpdating = true;
            View rangeSection = LayoutInflater.from(getContext()).inflate(R.layout.recommendations_filter_range_seekbar_section, null);
            ((TextView) rangeSection.findViewById(R.id.filter_title)).setText(filterType.filterName);
            styleSection(rangeSection, isFirst, isLast);

            CrystalRangeSeekbar seekbar = (CrystalRangeSeekbar) rangeSection.findViewById(R.id.rangeSeekbar);

            final TextView rangeMinLabel = (TextView) rangeSection.findViewById(R.id.range_min);
            String minValue = sectionFilters.get(0).getProductFilterMatchKey();
            rangeMinLabel.setText(minValue);
            // Float.valueOf throws NumberFormatException for a match key that is not numeric.
            seekbar.setMinValue(Float.valueOf(minValue));

            final TextView rangeMaxLabel = (TextView) rangeSection.findViewById(R.id.range_max);
            String maxValue = sectionFilters.get(sectionFilters.size() - 1).getProductFilterMatchKey();
            rangeMaxLabel.setText(maxValue);
            seekbar.setMaxValue(Float.valueOf(maxValue));

            // Find the first and last enabled filters to use as the start values
            int maxIndex = sectionFilters.size() - 1;
            int minIndex = 0;
            boolean minFound = false;
            boolean maxFound = false;
            // Scans inward from both ends to find the first and last enabled filters, and stops
            // once the two indexes cross. For example, with [1990 off, 1991 on, 1992 on, 1993 off],
            // minIndex ends at 1 and maxIndex at 2, so the thumbs start at 1991 and 1992.
            while (minIndex <= maxIndex && (!minFound || !maxFound)) {
                if (!minFound) {
                    if (sectionFilters.get(minIndex).isEnabled()) {
                        minValue = sectionFilters.get(minIndex).getProductFilterMatchKey();
                        minFound = true;
                    } else {
                        minIndex++;
                    }
                }
                if (!maxFound) {
                    if (sectionFilters.get(maxIndex).isEnabled()) {
                        maxValue = sectionFilters.get(maxIndex).getProductFilterMatchKey();
                        maxFound = true;
                    } else {
                        maxIndex--;
                    }
                }
            }
            // With no enabled entry, no start values are set and apply is skipped.
            if (minFound || maxFound) {
                if (minFound) {
                    seekbar.setMinStartValue(Float.valueOf(minValue));
                }
                if (maxFound) {
                    seekbar.setMaxStartValue(Float.valueOf(maxValue).floatValue());
                }
                seekbar.apply();
            }

            seekbar.setOnRangeSeekbarChangeListener(new com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener() {
                @Override
                public void valueChanged(Number min, Number max) {
                    // Labels follow every change, including those fired during setup.
                    rangeMinLabel.setText(String.valueOf(min));
                    rangeMaxLabel.setText(String.valueOf(max));
                    // intValue truncates toward zero, so a reported 1991.7 compares as 1991.
                    if (!rangeSeekbarUpdating) {
                        updateRangeFilters(filterType, min.intValue(), max.intValue());
                    }
                }
            });

            filterPanel.addView(rangeSection);
            // Cleared once the section is added, so later user drags reach updateRangeFilters.
            rangeSeekbarUpdating = false;
        }
    }

    /**
     * Enables each filter whose numeric key lies within min..max inclusive and disables the rest;
     * e.g. keys 1990 to 1993 with min 1991 and max 1992 leave only 1991 and 1992 enabled. The list
     * is looked up by filterType.filterName, and a missing entry changes nothing.
     */
    private void updateRangeFilters(FilterType filterType, int min, int max) {
        List<RecommendationFilter> rangeFilters = selectedFilters.get(filterType.filterName);
        if (rangeFilters != null) {
            for (RecommendationFilter filter : rangeFilters) {
                int value = Integer.parseInt(filter.getProductFilterMatchKey());
                filter.setEnabled(value >= min && value <= max);
            }
        }
    }

    /**************************************************************************
     * STYLING METHODS
     *************************************************************************/

    private void styleSection(View section, boolean first, boolean last) {
        // Applies the default light styling, switching to the category color and light icons only
        // for a last section that is not also first; views a layout lacks are skipped by the null
        // checks.
        TextView optionsSectionTitle = (TextView) section.findViewById(R.id.filter_title);
        ImageView iconSearch = (ImageView) section.findViewById(R.id.icon_filter_search);
        EditText searchInput = (EditText) section.findViewById(R.id.filter_search_input);
        ImageView searchCloseIcon = (ImageView) section.findViewById(R.id.filter_search_close_icon);
        TextView selectedFiltersToggleLabel = (TextView) section.findViewById(R.id.selected_filters_toggle_label);
        ImageView selectedFiltersToggleIcon = (ImageView) section.findViewById(R.id.selected_filters_toggle_icon);
        TextView noResultsLabel = (TextView) section.findViewById(R.id.filter_no_results_placeholder);
        View filterTriangle = section.findViewById(R.id.filter_inverted_triangle);

        int textColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.dark_text_color);
        int secondaryTextColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.light_gray_text);
        int bgColorRes = R.color.white;
        int searchIconRes = R.drawable.vd_icon_search_gray_small;
        int chevronIconRes = R.drawable.vd_icon_chev_down_black;
        int searchInputBgRes = R.drawable.filter_search_semi_transparent_dark;
        int searchInputCloseIconRes = R.drawable.vd_icon_x_gray;

        // Style the active filters section
        if (last && !first) {
            // Without a descriptor the last section keeps the light colors but still shows the
            // triangle.
            CategoryManager.CategoryDescriptor rootCategoryDescriptor = CategoryManager.getInstance().getCategory(currentCategory.categoryId);
            if (rootCategoryDescriptor != null) {
                bgColorRes = rootCategoryDescriptor.colorRes;
                textColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.lightTextColor);
                secondaryTextColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.white);
                chevronIconRes = R.drawable.vd_icon_chev_down_white;
                searchIconRes = R.drawable.vd_icon_search_white_small;
                searchInputBgRes = R.drawable.filter_search_semi_transparent_light;
                searchInputCloseIconRes = R.drawable.vd_icon_x_black;
            }

            if (filterTriangle != null) {
                filterTriangle.setVisibility(View.VISIBLE);
            }
        }

        // bgColorRes may be a color resource, which getDrawable returns as a plain color drawable.
        section.setBackground(android.support.v4.content.ContextCompat.getDrawable(getContext(), bgColorRes));

        if (optionsSectionTitle != null) {
            optionsSectionTitle.setTextColor(textColor);
        }

        if (iconSearch != null) {
            iconSearch.setImageResource(searchIconRes);
        }
        if (searchInput != null) {
            searchInput.setBackgroundResource(searchInputBgRes);
        }
        if (searchCloseIcon != null) {
            searchCloseIcon.setImageResource(searchInputCloseIconRes);
        }
        if (noResultsLabel != null) {
            noResultsLabel.setTextColor(textColor);
        }
        if (selectedFiltersToggleLabel != null && selectedFiltersToggleIcon != null) {
            selectedFiltersToggleLabel.setTextColor(secondaryTextColor);
            selectedFiltersToggleIcon.setImageResource(chevronIconRes);
        }

        // The delimiter bar is shown only on middle sections; the first and last sections hide it.
        int visibility = View.VISIBLE;
        if (first || last) {
            visibility = View.GONE;
        }
        section.findViewById(R.id.filter_delimiter_bar).setVisibility(visibility);
    }

    /**************************************************************************
     * LIFECYCLE and LISTENER METHODS
     *************************************************************************/

    @Override
    public void handle(View view) {
        // Routes the panel's buttons by view id; ids other than these three are ignored.
        switch (view.getId()) {
            case R.id.recommendations_filter_action_clear_all:
                // Clearing resets the panel but does not apply; the product list changes only
                // after Apply.
                clearFilters();
                TrackingManager.getInstance().logEvent("RecommendationFilters", "Clear");
                break;
            case R.id.recommendations_action_filter:
                // The filter button toggles the widget from its current visibility.
                boolean isVisible = (rootView.getVisibility() == View.VISIBLE);
                setRootVisible(!isVisible, true);

                if (!isVisible) {
                    try {
                        // We want to persist having shown the filter panel before
                        Activity activity = NavigationManager.getInstance().getActivity();
                        // The flag is written only when opening; an IllegalStateException from
                        // unready managers skips the write.
                        EncryptedPreferences preferences = new EncryptedPreferences(activity.getApplicationContext(), activity.getSharedPreferences("itcher_preferences", Context.MODE_PRIVATE));
                        EncryptedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("FilterPanelAlreadyShown", true);
                        // commit writes synchronously on the calling thread.
                        editor.commit();
                    } catch (IllegalStateException e) {
                        Log.d(TAG, "Cannot update status of filter panel due to uninitialized managers");
                    }
                }
                break;
            case R.id.recommendations_filter_action_apply:
                // Sends or hands over the enabled ids, then hides the widget with an animation.
                initClickListener();
                setRootVisible(false, true);
                TrackingManager.getInstance().logEvent("RecommendationFilters", "Apply");
                break;
        }
    }


    /**
     * Called once a category's sections are built and the panel is made visible.
     */
    public interface FiltersListener {
        void onFiltersReady();
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setFiltersListener(FiltersListener filtersListener) {
        this.filtersListener = filtersListener;
    }
}
