/*
 * Loads the top-level categories for a country from the back end and pairs each recognised one
 * with a fixed bundle of Android resource ids for its look and text. A caller registers through
 * addListener. If a non-empty list is already held, it is answered at once; otherwise it is queued
 * and a fetch is started. A successful fetch builds a fresh instance, maps it and wakes every
 * queued listener with true. A failure wakes them with false and leaves the current instance as it
 * was. Instance methods then look up descriptors by category id or by CategoryType.
 */
package com.talbelio.itcher.managers;

import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.models.categories.TopLevelCategory;
import com.talbelio.itcher.models.ecommerce.ECommerceProvider;
import com.talbelio.itcher.models.productdetails.ProductAttributes;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.network.ApiClients;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Singleton category manager that holds root category metadata, looked up by category id or category type
 */

public class CategoryManager {

    /**
     * The label must match a root category's name from the back end exactly, and it is also the
     * key of categoryIdByType, so changing a label changes which server category is recognised.
     */
    public enum CategoryType {
        MOVIES("Movies"),
        BOOKS("Books"),
        VIDEOGAMES("Video Games"),
        MUSIC("Music"),
        TV_SHOWS("TV Shows");

        public final String label;

        private CategoryType(String label) {
            this.label = label;
        }
    }

    /**
     * Receives true when root categories are available, and false when either the user details or
     * the category request failed.
     */
    public interface RootCategoryListener {

        void onRootCategoriesLoaded(boolean ready);
    }

    /**
     * Listeners waiting for the next fetch result; both addListener overloads add to it and
     * notifyListeners empties it.
     */
    private static Vector<RootCategoryListener> listeners = new Vector<>();
    /**
     * Null until the first successful fetch; each later success replaces it with a new object, so
     * a reference a caller kept still points at the older maps.
     */
    private static CategoryManager instance;
    /**
     * Category id to descriptor, filled only for root categories whose name matched a CategoryType
     * label.
     */
    private Map<String,CategoryDescriptor> categoriesById = new HashMap<>();
    /**
     * CategoryType label to category id, written together with categoriesById whenever a name
     * matches.
     */
    private Map<String,String> categoryIdByType = new HashMap<>();
    /**
     * Every root category in the order the server sent, including those that matched no
     * CategoryType.
     */
    private List<TopLevelCategory> rootCategories = new ArrayList<>();

    /**
     * Each call sends its own request, and whichever response arrives sets the shared instance and
     * answers whatever listeners are queued at that moment.
     */
    private static void fetchRootCategories(final String countryCode) {
        ApiClients.getMainApi().getRootCategories(countryCode, new Callback<List<TopLevelCategory>>() {
            @Override
            public void success(List<TopLevelCategory> topLevelCategories, Response response) {
                // A new object is built rather than updating the old one, so maps from an earlier
                // load are never mixed with this one.
                instance = new CategoryManager();
                // The response list is kept as is, and getRootCategories hands out this same list
                // object.
                instance.rootCategories = topLevelCategories;
                instance.buildCategoryMap();
                notifyListeners(true);
            }

            @Override
            public void failure(RetrofitError error) {
                // The instance is left untouched, so data from a previous successful load stays
                // usable while the queued listeners learn this attempt failed.
                Log.d("RootCategoryManager", "Failed to load top level categories from the back-end with given country code " + countryCode);
                notifyListeners(false);
            }
        });
    }

    /**
     * Throws IllegalStateException instead of returning null, so callers must wait for
     * onRootCategoriesLoaded(true) before calling it.
     */
    public static CategoryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RootCategoryManager has not been initialized. Please call init and set an appropriate callback");
        } else {
            return instance;
        }
    }

    // Matches each root category to a known type by name and stores its resources
    private void buildCategoryMap() {
        // Counts the types still unmatched; once it reaches zero, any remaining root categories
        // are not scanned.
        int expectedCategories = CategoryType.values().length;

        // Example: for Movies, Books, Kids, Video Games, Music, TV Shows the count goes 5 to 4, 3,
        // stays 3 for Kids, then 2, 1, 0, so any categories after TV Shows would be skipped.
        outer_for: for(TopLevelCategory topLevelCategory : rootCategories) {
            if (expectedCategories <= 0) {
                break outer_for;
            }

            inner_for: for (CategoryType categoryType : CategoryType.values()) {
                // Only an exact, case-sensitive match with the enum label counts, so "Video Games"
                // matches but "Videogames" does not.
                if (!categoryType.label.equals(topLevelCategory.getCategoryName())) continue inner_for;

                // Keyed by the enum label rather than the server name, so renaming the category
                // object later (see the VIDEOGAMES case) does not break lookups by type.
                categoryIdByType.put(categoryType.label, topLevelCategory.getCategoryId());
                String[] attributes = null;
                Integer badgeId = null;
                Integer badgeIcon = null;
                Integer placeholderImage = null;
                Integer colorRes = null;
                Integer progressOverlay = null;
                Integer progressBackground = null;
                Integer icon = null;
                Integer filterBorder = null;
                Integer toolbarRecsIcon = null;
                Integer toolbarSearchIcon = null;
                Integer toolbarProfileIcon = null;
                Integer introGradient = null;
                Integer rateButton = null;
                Integer recsFilterGradient = null;
                Integer recsBarGradient = null;
                Integer productSingular = null;
                Integer productPlural = null;
                Integer searchHint = null;
                Integer categoryBadge = null;
                int[] refsIds = null;
                Integer toolbarTextSelector = null;

                // The switch has one case per CategoryType and each case sets every local above,
                // so a matched name always yields a full set of values.
                switch (categoryType) {
                    case BOOKS:
                        attributes = ProductAttributes.BOOK_ATTRIBUTES_LIST;
                        badgeId = R.id.books_badge;
                        badgeIcon = R.drawable.vd_icon_category_badge_books;
                        placeholderImage = R.drawable.placeholder_landscape_books;
                        colorRes = R.color.category_books;
                        toolbarTextSelector = R.color.toolbar_label_selector_books;
                        progressOverlay = R.color.category_progress_overlay_books;
                        progressBackground = R.color.category_progress_background_books;
                        icon = R.drawable.icon_books;
                        filterBorder = R.drawable.border_category_filter_books;
                        toolbarRecsIcon = R.drawable.toolbar_recommendations_icon_books;
                        toolbarSearchIcon = R.drawable.toolbar_search_icon_books;
                        toolbarProfileIcon = R.drawable.toolbar_profile_icon_books;
                        introGradient = R.drawable.intro_gradient_books;
                        rateButton = R.drawable.button_rate_books;
                        recsFilterGradient = R.drawable.recs_filter_gradient_books;
                        recsBarGradient = R.drawable.recs_bar_gradient_books;
                        productSingular = R.string.product_singular_books;
                        productPlural = R.string.product_plural_books;
                        searchHint = R.string.search_hint_books;
                        categoryBadge = R.drawable.vd_icon_group_category_badge_books;
                        refsIds = new int[] {R.id.details_content_refs_yt};
                        break;
                    case MOVIES:
                        attributes = ProductAttributes.MOVIE_ATTRIBUTES_LIST;
                        badgeId = R.id.movies_badge;
                        badgeIcon = R.drawable.vd_icon_category_badge_movies;
                        placeholderImage = R.drawable.placeholder_landscape_movies;
                        colorRes = R.color.category_movies;
                        toolbarTextSelector = R.color.toolbar_label_selector_movies;
                        progressOverlay = R.color.category_progress_overlay_movies;
                        progressBackground = R.color.category_progress_background_movies;
                        icon = R.drawable.icon_movies;
                        filterBorder = R.drawable.border_category_filter_movies;
                        toolbarRecsIcon = R.drawable.toolbar_recommendations_icon_movies;
                        toolbarSearchIcon = R.drawable.toolbar_search_icon_movies;
                        toolbarProfileIcon = R.drawable.toolbar_profile_icon_movies;
                        introGradient = R.drawable.intro_gradient_movies;
                        rateButton = R.drawable.button_rate_movies;
                        recsFilterGradient = R.drawable.recs_filter_gradient_movies;
                        recsBarGradient = R.drawable.recs_bar_gradient_movies;
                        productSingular = R.string.product_singular_movies;
                        productPlural = R.string.product_plural_movies;
                        searchHint = R.string.search_hint_movies;
                        categoryBadge = R.drawable.vd_icon_group_category_badge_movies;
                        // Movies and TV shows carry three reference view ids; books, music and
                        // video games carry one.
                        refsIds = new int[] {R.id.details_content_refs_tmdb, R.id.details_content_refs_yt, R.id.details_content_refs_rt};
                        break;
                    case MUSIC:
                        attributes = ProductAttributes.MUSIC_ATTRIBUTES_LIST;
                        badgeId = R.id.music_badge;
                        badgeIcon = R.drawable.vd_icon_category_badge_music;
                        placeholderImage = R.drawable.placeholder_landscape_music;
                        colorRes = R.color.category_music;
                        toolbarTextSelector = R.color.toolbar_label_selector_music;
                        progressOverlay = R.color.category_progress_overlay_music;
                        progressBackground = R.color.category_progress_background_music;
                        icon = R.drawable.icon_music;
                        filterBorder = R.drawable.border_category_filter_music;
                        toolbarRecsIcon = R.drawable.toolbar_recommendations_icon_music;
                        toolbarSearchIcon = R.drawable.toolbar_search_icon_music;
                        toolbarProfileIcon = R.drawable.toolbar_profile_icon_music;
                        introGradient = R.drawable.intro_gradient_music;
                        rateButton = R.drawable.button_rate_music;
                        recsFilterGradient = R.drawable.recs_filter_gradient_music;
                        recsBarGradient = R.drawable.recs_bar_gradient_music;
                        productSingular = R.string.product_singular_music;
                        productPlural = R.string.product_plural_music;
                        searchHint = R.string.search_hint_music;
                        categoryBadge = R.drawable.vd_icon_group_category_badge_music;
                        refsIds = new int[] {R.id.details_content_refs_yt};
                        break;
                    case VIDEOGAMES:
                        attributes = ProductAttributes.VIDEOGAME_ATTRIBUTES_LIST;
                        badgeId = R.id.videogames_badge;
                        badgeIcon = R.drawable.vd_icon_category_badge_videogames;
                        placeholderImage = R.drawable.placeholder_landscape_videogames;
                        colorRes = R.color.category_videogames;
                        toolbarTextSelector = R.color.toolbar_label_selector_videogames;
                        progressOverlay = R.color.category_progress_overlay_videogames;
                        progressBackground = R.color.category_progress_background_videogames;
                        icon = R.drawable.icon_videogames;
                        filterBorder = R.drawable.border_category_filter_videogames;
                        toolbarRecsIcon = R.drawable.toolbar_recommendations_icon_videogames;
                        toolbarSearchIcon = R.drawable.toolbar_search_icon_videogames;
                        toolbarProfileIcon = R.drawable.toolbar_profile_icon_videogames;
                        introGradient = R.drawable.intro_gradient_videogames;
                        rateButton = R.drawable.button_rate_videogames;
                        recsFilterGradient = R.drawable.recs_filter_gradient_videogames;
                        recsBarGradient = R.drawable.recs_bar_gradient_videogames;
                        productSingular = R.string.product_singular_videogames;
                        productPlural = R.string.product_plural_videogames;
                        searchHint = R.string.search_hint_videogames;
                        categoryBadge = R.drawable.vd_icon_group_category_badge_videogames;
                        refsIds = new int[] {R.id.details_content_refs_yt};
                        // Replaces the displayed name of the Video Games category with a shorter
                        // string resource; this needs NavigationManager to already hold an
                        // activity when the fetch succeeds.
                        String shortName = NavigationManager.getInstance().getActivity().getResources().getString(R.string.videogames_short_label);
                        topLevelCategory.setCategoryName(shortName);
                        break;
                    case TV_SHOWS:
                        attributes = ProductAttributes.TV_SHOWS_ATTRIBUTES_LIST;
                        badgeId = R.id.tv_shows_badge;
                        badgeIcon = R.drawable.vd_icon_category_badge_tv_shows;
                        placeholderImage = R.drawable.placeholder_landscape_tv;
                        colorRes = R.color.category_tv_shows;
                        toolbarTextSelector = R.color.toolbar_label_selector_tv_shows;
                        progressOverlay = R.color.category_progress_overlay_tv_shows;
                        progressBackground = R.color.category_progress_background_tv_shows;
                        icon = R.drawable.icon_tv_shows;
                        filterBorder = R.drawable.border_category_filter_tv_shows;
                        toolbarRecsIcon = R.drawable.toolbar_recommendations_icon_tv_shows;
                        toolbarSearchIcon = R.drawable.toolbar_search_icon_tv_shows;
                        toolbarProfileIcon = R.drawable.toolbar_profile_icon_tv_shows;
                        introGradient = R.drawable.intro_gradient_tv_shows;
                        rateButton = R.drawable.button_rate_tv_shows;
                        recsFilterGradient = R.drawable.recs_filter_gradient_tv;
                        recsBarGradient = R.drawable.recs_bar_gradient_tv;
                        productSingular = R.string.product_singular_tv_shows;
                        productPlural = R.string.product_plural_tv_shows;
                        searchHint = R.string.search_hint_tv_shows;
                        categoryBadge = R.drawable.vd_icon_group_category_badge_tv_shows;
                        refsIds = new int[] {R.id.details_content_refs_tmdb, R.id.details_content_refs_yt, R.id.details_content_refs_rt};
                        break;
                }

                // Guards the put on the switch having filled the values; after a match the inner
                // loop ends, since the labels are distinct and a name can equal only one of them.
                if (attributes != null) {
                    // The Integer locals are unboxed into the constructor's int parameters here,
                    // which is why every case must set all of them.
                    categoriesById.put(topLevelCategory.getCategoryId(), new CategoryDescriptor(
                            topLevelCategory,
                            attributes,
                            badgeId,
                            badgeIcon,
                            placeholderImage,
                            colorRes,
                            progressOverlay,
                            progressBackground,
                            icon,
                            filterBorder,
                            searchHint,
                            toolbarRecsIcon,
                            toolbarSearchIcon,
                            toolbarProfileIcon,
                            introGradient,
                            rateButton,
                            recsFilterGradient,
                            recsBarGradient,
                            productSingular,
                            productPlural,
                            categoryBadge,
                            refsIds,
                            toolbarTextSelector));
                    // Counts this match toward the early exit checked at the top of the outer
                    // loop.
                    expectedCategories--;
                    break inner_for;
                }
            }
        }
    }

    /**
     * True only for ids that received a descriptor, so a root category whose name matched no
     * CategoryType is reported as not root.
     */
    public boolean isRootCategory(String categoryId){
        return categoryId != null && categoriesById.containsKey(categoryId);
    }

    public List<TopLevelCategory> getRootCategories() {
        return rootCategories;
    }

    /**
     * Builds a new list on each call, in server order, including categories that matched no type.
     */
    public List<String> getRootCategoryIds() {

        List<String> categoryIds = new ArrayList<String>();

        for (TopLevelCategory category: rootCategories) {
            categoryIds.add(category.getCategoryId());
        }

        return categoryIds;
    }

    private CategoryManager() {

    }

    /**
     * Each queued listener is called once per load, and the queue is emptied before notifying.
     */
    private static void notifyListeners(boolean success) {

        // The snapshot is removed from the shared list before any callback runs, so a listener
        // that registers again from inside its callback is queued for the next load instead of
        // being called twice now.
        List<RootCategoryListener> pending = new ArrayList<>(listeners);
        listeners.removeAll(pending);

        for (RootCategoryListener listener : pending) {
            listener.onRootCategoriesLoaded(success);
        }
    }

    public CategoryDescriptor getMusicCategory() {

        return getCategoryFor(CategoryType.MUSIC);
    }

    /**
     * Walks rootCategories in server order and adds the descriptor of each one; a category without
     * a descriptor adds a null entry, which callers such as getCurrentCategory must skip.
     */
    public Collection<CategoryDescriptor> getAllCategories() {

        List<CategoryDescriptor> allCategories = new ArrayList<CategoryDescriptor>();

        for (TopLevelCategory vrCategory : rootCategories) {
            allCategories.add(categoriesById.get(vrCategory.getCategoryId()));
        }

        return allCategories;
    }

    public CategoryDescriptor getTvShowsCategory() {

        return getCategoryFor(CategoryType.TV_SHOWS);
    }

    /**
     * When a non-empty list is already held, the listener is called synchronously and nothing is
     * queued; otherwise every call queues the listener and sends a new request with the given
     * country code.
     */
    public static void addListener(String countryCode, RootCategoryListener listener) {

        if (instance != null && instance.rootCategories.size() > 0) {
            listener.onRootCategoriesLoaded(true);
        } else {
            listeners.add(listener);
            fetchRootCategories(countryCode);
        }
    }

    public CategoryDescriptor getMoviesCategory() {

        return getCategoryFor(CategoryType.MOVIES);
    }

    /**
     * A null id returns null without touching the map, and an id that is not a matched root
     * category also returns null.
     */
    public CategoryDescriptor getCategory(String categoryId) {

        return categoryId == null ? null : categoriesById.get(categoryId);
    }

    /**
     * Works like the overload above, but takes the country code from the user's own details; if
     * those cannot be loaded, every queued listener receives false, not only this one.
     */
    public static void addListener(RootCategoryListener listener) {

        if (instance != null && instance.rootCategories.size() > 0) {
            listener.onRootCategoriesLoaded(true);
        } else {
            listeners.add(listener);
            UserManager.getInstance().loadOwnUserDetails(false, new UserManager.ResultCallback<UserDetails>() {
                @Override
                public void onSuccess(UserDetails details) {
                    fetchRootCategories(details.getCountryCode());
                }

                @Override
                public void onFailure() {
                    Log.d("RootCategoryManager", "Cannot initialize root category manager: failed to retrieve user details");
                    notifyListeners(false);
                }
            });
        }
    }

    /**
     * A null or unknown id yields the union of providers across all root categories; a matched id
     * yields that category's own list, which is null when the category carries no provider data.
     */
    public List<ECommerceProvider> findProviders(String categoryId) {
        List<ECommerceProvider> providers;
        CategoryDescriptor requestedDescription = getCategory(categoryId);

        // Logged only for a non-null id with no descriptor; a null id simply means all categories.
        if (categoryId != null && requestedDescription == null) {
            Log.d("RootCategoryManager", "Received request to find available providers for a non-root category: " + categoryId);
        }

        // addProviders drops repeats across categories, so a provider listed under both Movies and
        // TV Shows appears once, at its first position.
        if (requestedDescription == null) {
            providers = new ArrayList<>();
            for(TopLevelCategory rootCategory : rootCategories) {
                addProviders(providers, getProvidersOf(rootCategory));
            }
        } else {
            providers = getProvidersOf(requestedDescription.category);
        }

        return providers;
    }

    /**
     * Returns null rather than an empty list when the category, its attributes or its provider
     * block is missing.
     */
    private List<ECommerceProvider> getProvidersOf(TopLevelCategory category) {
        List<ECommerceProvider> providers =  null;
        if (category != null && category.getAttributes() != null && category.getAttributes().getECommerceProviders() != null) {
            providers = category.getAttributes().getECommerceProviders().getAllProviders();
        }

        return providers;
    }

    /**
     * Uses List.contains, so duplicates are judged by the provider's equals, and each added item
     * costs a linear scan of the list.
     */
    private void addProviders(List<ECommerceProvider> list, List<ECommerceProvider> toAdd) {
        if (toAdd == null) return;
        for(ECommerceProvider provider : toAdd) {
            if (list.contains(provider)) continue;
            list.add(provider);
        }
    }

    /**
     * Returns null when no root category matched this type, for example when the server sent no
     * Music category.
     */
    private CategoryDescriptor getCategoryFor(CategoryType categoryType) {

        if (categoryIdByType.containsKey(categoryType.label)) {
            return categoriesById.get(categoryIdByType.get(categoryType.label));
        } else {
            return null;
        }
    }

    public CategoryDescriptor getBooksCategory() {

        return getCategoryFor(CategoryType.BOOKS);
    }

    /**
     * The default category: the first root category, in server order, that has a descriptor.
     */
    public CategoryDescriptor getCurrentCategory() {

        for (CategoryDescriptor descriptor : getAllCategories()) {
            if (descriptor != null) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * Bundles one root category with its attribute names and resource ids; all fields are final,
     * but the two arrays are stored as passed, so their contents stay shared with the caller.
     */
    public static class CategoryDescriptor {

        public final TopLevelCategory category;
        public final String[] attributes;
        public final int badgeId;
        public final int badgeIcon;
        public final int placeholderImage;
        public final int colorRes;
        public final int toolbarLabelSelector;
        public final int progressOverlay;
        public final int progressBackground;
        public final int icon;
        public final int filterBorder;
        public final int toolbarRecsIcon;
        public final int toolbarSearchIcon;
        public final int toolbarProfileIcon;
        public final int introGradient;
        public final int rateButton;
        public final int recsFilterGradient;
        public final int recsBarGradient;
        public final int singularString;
        public final int pluralString;
        public final int searchHint;
        public final int groupBadge;
        public final int[] refsIds;

        /**
         * The parameter order differs from the field order: searchHint follows filterBorder and
         * toolbarLabelSelector comes last, so calls must follow this signature, not the field
         * list.
         */
        public CategoryDescriptor(TopLevelCategory category, String[] attributes, int badgeId, int badgeIcon, int placeholderImage, int colorRes, int progressOverlay, int progressBackground, int icon, int filterBorder, int searchHint, int toolbarRecsIcon, int toolbarSearchIcon, int toolbarProfileIcon, int introGradient, int rateButton, int recsFilterGradient, int recsBarGradient, int singularString, int pluralString, int groupBadge, int[] refsIds, int toolbarLabelSelector) {
            this.category = category;
            this.attributes = attributes;
            this.badgeId = badgeId;
            this.badgeIcon = badgeIcon;
            this.placeholderImage = placeholderImage;
            this.colorRes = colorRes;
            this.toolbarLabelSelector = toolbarLabelSelector;
            this.progressOverlay = progressOverlay;
            this.progressBackground = progressBackground;
            this.icon = icon;
            this.filterBorder = filterBorder;
            this.toolbarRecsIcon = toolbarRecsIcon;
            this.toolbarSearchIcon = toolbarSearchIcon;
            this.toolbarProfileIcon = toolbarProfileIcon;
            this.introGradient = introGradient;
            this.rateButton = rateButton;
            this.recsFilterGradient = recsFilterGradient;
            this.recsBarGradient = recsBarGradient;
            this.singularString = singularString;
            this.pluralString = pluralString;
            this.searchHint = searchHint;
            this.groupBadge = groupBadge;
            this.refsIds = refsIds;
        }
    }
}
