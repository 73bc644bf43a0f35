/*
 * Custom app bar that finds its views, wires their listeners and recolors itself for one of
 * several screen modes: standard, search, recommendations, shared recommendations, group
 * recommendations, profile or dummy. The constructor reads the mode from an XML attribute.
 * attach(activity) must run before anything else, because it stores the activity reference,
 * creates the listener lists and finds the shared navigation buttons that findViews and
 * bindListeners then use. The instance registers itself with the NavigationManager singleton for
 * recommendation and refresh callbacks, and it also takes category changes and filter readiness
 * from the category and recommendation widgets. The current category descriptor is state shared by
 * all the update methods: changing it recolors the toolbar icons, labels, background and search
 * hint, and restyles the recommendations bar. unbindListeners detaches listeners, empties both
 * listener lists and drops the toolbar reference.
 */
package com.talbelio.itcher.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbelio.itcher.AttrStyleables;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity;
import com.talbelio.itcher.activities.RecommendationsActivity;
import com.talbelio.itcher.activities.SharedRecommendationsActivity;
import com.talbelio.itcher.adapters.SimpleListAdapter;
import com.talbelio.itcher.fragments.CategoryWidget;
import com.talbelio.itcher.fragments.CoupleRecsHighlightDialog;
import com.talbelio.itcher.fragments.FilterHighlightDialog;
import com.talbelio.itcher.fragments.RecommendationNavWidget;
import com.talbelio.itcher.fragments.ShareSheetFragment;
import com.talbelio.itcher.fragments.group.EditGroupFragment;
import com.talbelio.itcher.fragments.group.GroupMembersDialogFragment;
import com.talbelio.itcher.managers.CategoryManager;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.RatingManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.utils.DeepLinkResolver;
import com.talbelio.itcher.utils.FontUtils;
import com.talbelio.itcher.utils.ImageUtils;
import com.talbelio.itcher.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One instance serves as the category, refresh, recommendations and filters callback, so the same
 * object is both registered with NavigationManager and handed to the widgets that report category
 * and filter changes.
 */
public class ItcherAppBarLayout extends AppBarLayout implements CategoryWidget.CategoryChangeListener, NavigationManager.RefreshListener, NavigationManager.RecommendationsListener, RecommendationNavWidget.FiltersListener {
    private static final String TAG = "ItcherAppBarLayout";

    /**
     * Held weakly so the bar does not keep a finished activity alive. Code guarded by get() !=
     * null simply does nothing once the activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Assigned only in findViews for SEARCH bars. hideKeyboard reads it.
     */
    private WeakReference<InputMethodManager> inputMethodManager;

    private Toolbar toolbar;
    private View newRecsSticker;

    private ImageButton recommendationsButton;
    private ImageButton searchButton;
    private ImageButton profileButton;

    private TextView recsLabel;
    private TextView searchLabel;
    private TextView profileLabel;
    private TextView profileToolbarLabel;

    private View coupleYoursNavbar;
    private TextView couplesRecsOption;

    private View searchBar;
    private EditText searchInput;
    private ImageButton searchBack;
    private ImageButton searchClear;
    /**
     * Looked up from the activity rather than from this layout, so it is a view outside the bar.
     * Its visibility still follows the bar type in findViews.
     */
    private SearchExtras searchExtras;
    private ImageButton categoryBack;
    private ImageButton shareButton;

    /**
     * Both lists are created in attach and set to null in unbindListeners. The add and remove
     * methods ignore calls while they are null, so listeners added before attach or after unbind
     * are dropped without error.
     */
    private Vector<Refreshable> categoryBackListeners;
    private Vector<ViewHandler> viewClickListeners;
    private TextWatcher searchTextWatcher;
    private SearchTriggerListener searchTriggerListener;
    /**
     * Null means no category is selected, and every update method then falls back to the default
     * icons, colors and hint. It is replaced only through setCategory.
     */
    private CategoryManager.CategoryDescriptor currentCategory;
    private SimpleListAdapter.ItemClickListener<String> searchTermListener;

    /**
     * Set from the XML attribute in the constructor (STANDARD when the attribute is absent) or by
     * setBarType. It decides which views findViews looks up, and so which of the view fields below
     * are non-null.
     */
    private BarType barType;
    private TextView titleText;
    /**
     * Tracked so that setSearchFocused only acts on a real change, which keeps repeated focus
     * events from re-notifying the search listener.
     */
    private boolean searchFocused;

    private View recommendationsBar;
    private ViewGroup filterActionsContainer;
    private ImageButton filterButton;
    private TextView clearAllFilters;
    private Button applyFilters;
    /**
     * Flipped by the filter and apply buttons. setRecommendationsBarHidden and onCategoryChanged
     * reset it to false.
     */
    private boolean filtersVisible;

    private Button editGroupButton;
    private ImageView groupImage;
    private TextView groupDescription;
    private TextView membersCount;
    private ViewGroup categoriesContainer;
    private TextView secondaryGroupName;

    private DummyClickListener dummyClickListener;

    /**
     * Builds the highlight rectangle in bar coordinates. It starts at the bottom of the toolbar,
     * spans the width of the couples option and is three option-heights tall. Example: toolbar
     * height 56, option x 200, width 120, height 40 gives left 200, top 56, right 320, bottom 176.
     * It only makes sense after layout on a RECOMMENDATIONS bar, the only type that looks up
     * couplesRecsOption.
     */
    public CoupleRecsHighlightDialog getCoupleRecsHighlighter() {
        float top = toolbar.getHeight();
        float start = couplesRecsOption.getX();
        float left = start;
        float right = start + couplesRecsOption.getWidth();
        float bottom = top + couplesRecsOption.getHeight() * 3;

        return CoupleRecsHighlightDialog.newInstance(left, top, right, bottom);
    }

    /**
     * hx is the horizontal centre of the filter button, using integer division of its width. cy is
     * half the recommendations bar height, and hy adds the toolbar height to cy. Example: button x
     * 300 and width 49 give hx 324; bar height 50 and toolbar 56 give cy 25 and hy 81.
     */
    public FilterHighlightDialog getFilterHighlighter() {
        float hx = filterButton.getX() + (filterButton.getWidth() / 2);
        float hy = recommendationsBar.getHeight() / 2 + toolbar.getHeight();
        float cy = recommendationsBar.getHeight() / 2;
        return FilterHighlightDialog.newInstance(hx, hy, cy);
    }

    /**
     * Invoked by the dummy recommendations button after it has started navigation.
     */
    public interface DummyClickListener {
        void onDummyClick();
    }

    /**
     * Only SEARCH bars accept this listener; setOnSearchTriggerListener throws for any other type.
     */
    public interface SearchTriggerListener {
        void onSearchVisibilityChanged(boolean visible);

        /**
         *
         * @param term The search term
         * @param categoryId The category filter ID
         */
        void onSearchSubmitted(String term, String categoryId);
    }

    /**
     * The int values must match the integers used by the layout attribute read in the constructor.
     */
    public enum BarType {
        STANDARD(0),
        SEARCH(1), // Browse
        RECOMMENDATIONS(2),
        SHARED_RECOMMENDATIONS(3), // Couple's recommendations
        GROUP_RECOMMENDATIONS(4),
        PROFILE(5),
        DUMMY(6);

        private int value;

        BarType(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants. An unknown value returns null, and the constructor
         * stores that null as the bar type.
         */
        public static BarType fromValue(int value) {
            for (BarType type : BarType.values()) {
                if (type.value == value)
                    return type;
            }

            return null;
        }
    }

    public Point getRecommendationsButtonCoordinates() {
        return ViewUtils.getAbsolutePosition(recommendationsButton);
    }

    /**
     * Returns null until attach has found the button, and 0 before the button has been laid out.
     */
    public Integer getRecommendationsButtonWidth() {
        if (recommendationsButton != null) {
            return recommendationsButton.getWidth();
        }

        return null;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * findViews has to run before bindListeners because the listeners are set on the views it
     * finds. The icons are then recolored for the new type, and only the recommendation types
     * restyle their bar. View fields found for an earlier type are not cleared here.
     */
    public void setBarType(BarType type) {
        barType = type;
        findViews();
        bindListeners();
        updateToolbarIcons();

        if (barType == BarType.RECOMMENDATIONS || barType == BarType.GROUP_RECOMMENDATIONS) {
            updateRecommendationsBar();
        }
    }

    /**
     * titleText is looked up per bar type in findViews, so the view that receives the title
     * depends on the current type.
     */
    public void setCustomTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setDummyClickListener(DummyClickListener listener) {
        dummyClickListener = listener;
    }

    public ItcherAppBarLayout(Context context) {
        this(context, null);
    }

    public ItcherAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read the bar type from the XML layout attributes
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrStyleables.ItcherAppBarLayout, 0, 0);

        try {
            // Index 0 is the first entry of the styleable array. A layout without the attribute
            // gets STANDARD's value 0.
            barType = BarType.fromValue(a.getInt(0, BarType.STANDARD.value));
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if reading the
            // attribute throws.
            a.recycle();
        }
    }

    /**
     * Uses the search bar's window token, so it targets the window that holds the search input.
     */
    private void hideKeyboard() {
        if (inputMethodManager.get() != null) {
            inputMethodManager.get().hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
        }
    }

    /**
     * Sets the click handlers for the three navigation buttons on every bar, then adds handlers
     * that depend on the type: filters, couples option, group editing, search input, profile
     * sharing and category back. It runs again on each setBarType.
     */
    private void bindListeners() {
        // If getInstance throws IllegalStateException, registration is skipped and only a debug
        // line is logged, so the bar still works without navigation callbacks.
        try {
            NavigationManager.getInstance().addRecommendationListener(this);
            NavigationManager.getInstance().addRefreshListener(this);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Most likely the navigation manager is gone");
        }

        recommendationsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the user's own details, each navigation button sends the user to the
                // splash screen instead of navigating.
                if (UserManager.hasOwnUserDetails()) {
                    // If the recommendations screen is already showing in a
                    // RecommendationsActivity, it is reset in place and its notification cleared,
                    // so no new navigation starts. Otherwise a reload is flagged for the incoming
                    // intent before navigating.
                    if (NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.RECOMMENDATIONS) && NavigationManager.getInstance().getActivity() instanceof RecommendationsActivity) {
                        ((RecommendationsActivity) NavigationManager.getInstance().getActivity()).resetToRecommendations();
                        NavigationManager.getInstance().clearRecommendationsNotification();
                    } else {
                        RecommendationsActivity.setReloadOnNewIntent(true);
                        NavigationManager.getInstance().navigateTo(NavigationManager.Destination.RECOMMENDATIONS);
                    }

                    // Tracked in both branches, including the in-place reset.
                    trackHeader(NavigationManager.Destination.RECOMMENDATIONS);
                } else {
                    NavigationManager.getInstance().redirectToSplash();
                }
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.hasOwnUserDetails()) {
                    // Tapping browse while already on browse does nothing and logs no tracking
                    // event.
                    if (!NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.BROWSE)) {
                        NavigationManager.getInstance().navigateTo(NavigationManager.Destination.BROWSE);

                        trackHeader(NavigationManager.Destination.BROWSE);
                    }
                } else {
                    NavigationManager.getInstance().redirectToSplash();
                }
            }
        });

        profileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.hasOwnUserDetails()) {
                    if (!NavigationManager.getInstance().isCurrentDestination(NavigationManager.Destination.OWN_PROFILE)) {
                        Bundle extras = new Bundle();
                        // The user's own id goes into the extras under "profile:userId" for the
                        // profile destination.
                        extras.putString("profile:userId", UserManager.getInstance().getOwnUserId());
                        NavigationManager.getInstance().navigate(NavigationManager.Destination.OWN_PROFILE, extras, true);

                        trackHeader(NavigationManager.Destination.OWN_PROFILE);
                    }
                } else {
                    NavigationManager.getInstance().redirectToSplash();
                }
            }
        });

        // Filter handlers are wired only for the two recommendation types, the only types whose
        // findViews looks up the filter, clear-all and apply views.
        if (barType == BarType.RECOMMENDATIONS || barType == BarType.GROUP_RECOMMENDATIONS) {
            View.OnClickListener filterListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registered handlers see every click on the three filter views before the
                    // toggle below runs.
                    if (viewClickListeners != null) {
                        for (ViewHandler handler : viewClickListeners) {
                            handler.handle(v);
                        }
                    }

                    // Clear-all reaches the handlers but does not toggle. Filter and apply flip
                    // the state. Example: with filters hidden, tapping filter shows clear-all and
                    // apply; tapping apply hides them again as INVISIBLE, so they keep their
                    // space.
                    if (v.getId() == R.id.recommendations_action_filter || v.getId() == R.id.recommendations_filter_action_apply) {
                        filtersVisible = !filtersVisible;

                        final int visibility = filtersVisible ? View.VISIBLE : View.INVISIBLE;

                        clearAllFilters.setVisibility(visibility);
                        applyFilters.setVisibility(visibility);

                        // Only group bars find these two views. There the filter actions take the
                        // place of the secondary group name while filters are open.
                        if (filterActionsContainer != null && secondaryGroupName != null) {
                            filterActionsContainer.setVisibility(filtersVisible ? View.VISIBLE : View.GONE);
                            secondaryGroupName.setVisibility(filtersVisible ? View.GONE : View.VISIBLE);
                        }
                    }
                }
            };

            filterButton.setOnClickListener(filterListener);
            clearAllFilters.setOnClickListener(filterListener);
            applyFilters.setOnClickListener(filterListener);
        }

        // The couples option opens shared recommendations on the matches tab.
        if (barType == BarType.RECOMMENDATIONS && couplesRecsOption != null) {
            couplesRecsOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("sharedTab", SharedRecommendationsActivity.SharedTab.MATCHES);
                    NavigationManager.getInstance().navigateToWithExtras(NavigationManager.Destination.SHARED_RECOMMENDATIONS, extras);
                }
            });
        }

        if (barType == BarType.GROUP_RECOMMENDATIONS) {
            editGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edits the group only while the activity is alive and is a
                    // GroupRecommendationsActivity, using that activity's group details and
                    // fragment manager.
                    if (activityRef.get() != null && activityRef.get() instanceof GroupRecommendationsActivity) {
                        EditGroupFragment.newInstance(((GroupRecommendationsActivity) activityRef.get()).getGroupDetails()).show(((GroupRecommendationsActivity) activityRef.get()).getSupportFragmentManager(), "EditGroupFragment");
                    }
                }
            });

            membersCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupMembersDialogFragment.newInstance(((GroupRecommendationsActivity) activityRef.get()).getGroupDetails()).show(((GroupRecommendationsActivity) activityRef.get()).getSupportFragmentManager(), "ManageMembersFragment");
                }
            });
        }

        if (barType == BarType.SEARCH) {
            // Removing the previous watcher first keeps a second bindListeners call (attach, then
            // setBarType) from stacking two watchers on the input.
            if (searchTextWatcher != null) {
                searchInput.removeTextChangedListener(searchTextWatcher);
            }

            searchTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // History shows only for empty text, and suggestions load only from three
                    // characters up. Example: "" shows history; "ab" shows neither; "abc" loads
                    // suggestions for "abc" with the current category id, or "" when there is no
                    // category.
                    boolean triggerSuggest = s.length() >= 3;
                    searchExtras.setHistoryVisible(s.length() == 0);

                    if (triggerSuggest) {
                        searchExtras.loadSuggestions(s.toString(), currentCategory != null ? currentCategory.category.getCategoryId() : "");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (searchClear != null) {
                        // The clear button shows only while the input holds text.
                        searchClear.setVisibility(searchInput != null && searchInput.length() > 0 ? VISIBLE : GONE);
                    }
                }
            };

            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    searchInput.setText((String) parent.getAdapter().getItem(position));
                    searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                }
            };

            // Choosing a suggested or history term fills the input and fires the search editor
            // action, which runs the editor action listener below as if the user had pressed
            // search.
            searchTermListener = new SimpleListAdapter.ItemClickListener<String>() {
                @Override
                public void onItemClick(String term) {
                    searchInput.setText(term);
                    searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                }
            };

            searchExtras.setSearchTermClickListener(searchTermListener);

            searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus changes on the input drive the collapsed, focused search state.
                    if (v.equals(searchInput)) {
                        setSearchFocused(hasFocus);
                    }
                }
            });

            searchInput.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.equals(searchInput)) {
                        // Because setSearchFocused also notifies the trigger listener when the
                        // state changes, a click that newly focuses the input reports visibility
                        // twice.
                        setSearchFocused(true);
                        searchTriggerListener.onSearchVisibilityChanged(true);
                    }
                }
            });

            searchInput.addTextChangedListener(searchTextWatcher);

            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Submitting hides the keyboard and the extra boxes before reporting. The
                    // category argument is null when no category is set, whereas suggestions use
                    // "". The search action returns true, consuming it even without a listener;
                    // any other action is left to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (searchTriggerListener != null) {
                            String term = v.getText().toString();
                            hideKeyboard();
                            searchExtras.hideBoxes();
                            searchTriggerListener.onSearchSubmitted(term, currentCategory == null ? null : currentCategory.category.getCategoryId());
                            searchTriggerListener.onSearchVisibilityChanged(true);
                        }

                        return true;
                    }

                    return false;
                }
            });

            searchBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back with text only clears the text and keeps focus and the keyboard. Back
                    // on empty input also hides the keyboard and leaves the focused state, so
                    // leaving a typed search takes two taps.
                    if (searchInput.getText().length() > 0) {
                        clearSearch(false);
                    } else {
                        clearSearch(true);
                        setSearchFocused(false);
                    }
                }
            });

            searchClear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSearch(false);
                }
            });
        }

        // Sharing is wired only on the user's own profile, matching findViews, which shows the
        // share button only there.
        if (barType == BarType.PROFILE && NavigationManager.getInstance().getCurrentDestination().equals(NavigationManager.Destination.OWN_PROFILE)) {
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activityRef.get() != null) {
                        if (UserManager.hasOwnUserDetails()) {
                            ShareSheetFragment share = new ShareSheetFragment();
                            // The share intent carries the user's own id, and the event log
                            // records that id together with the user's name.
                            share.setShareIntent(createShareIntent(UserManager.getInstance().getOwnUserId()));
                            share.show(((AppCompatActivity) activityRef.get()).getSupportFragmentManager(), "ShareSheetFragment");

                            TrackingManager.getInstance().logEvent("Share", "User profile", UserManager.getInstance().getOwnUserId() + " - " + UserManager.getInstance().getOwnUserDetails().getName());
                        }

                    }
                }
            });
        }

        // categoryBack is looked up for search and both recommendation types. Tapping it calls
        // refresh on every registered Refreshable, in the order they were added.
        if (categoryBack != null) {
            categoryBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoryBackListeners != null) {
                        for (Refreshable r : categoryBackListeners) {
                            r.refresh();
                        }
                    }
                }
            });
        }
    }

    /**
     * Every button and label is deactivated first, so at most one pair is active afterwards.
     * Destinations other than browse, recommendations and own profile leave all three inactive.
     */
    private void updateNavigationState() {
        recommendationsButton.setActivated(false);
        searchButton.setActivated(false);
        profileButton.setActivated(false);

        recsLabel.setActivated(false);
        searchLabel.setActivated(false);
        profileLabel.setActivated(false);

        switch (NavigationManager.getInstance().getCurrentDestination()) {
            case BROWSE:
                searchButton.setActivated(true);
                searchLabel.setActivated(true);
                break;

            case RECOMMENDATIONS:
                recommendationsButton.setActivated(true);
                recsLabel.setActivated(true);
                break;

            case OWN_PROFILE:
                profileButton.setActivated(true);
                profileLabel.setActivated(true);
                break;

            default:
                break;
        }

        if (newRecsSticker != null) {
            // The new-recommendations sticker shows only while NavigationManager reports a
            // notification and the bar is not a group bar.
            newRecsSticker.setVisibility(NavigationManager.getInstance().isRecommendationsNotified() && !barType.equals(BarType.GROUP_RECOMMENDATIONS) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Used for DUMMY bars instead of updateNavigationState. It replaces the recommendations icon
     * and click handler so that the click navigates to recommendations for the current category,
     * passing its id and name as extras.
     */
    private void setupDummyButton() {
        searchButton.setActivated(false);

        Drawable dummyIcon = ContextCompat.getDrawable(getContext(), R.drawable.toolbar_recommendations_icon_dummy);
        recommendationsButton.setImageDrawable(dummyIcon);
        recommendationsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When exactly one category is loved, the recommendations intro is marked pending
                // before navigating.
                if (RatingManager.getInstance().getLovedCategoryCount() == 1) {
                    RecommendationsActivity.markIntroPending();
                }

                Bundle extras = new Bundle();
                extras.putString("categoryId", currentCategory.category.getCategoryId());
                extras.putString("categoryName", currentCategory.category.getCategoryName());

                NavigationManager.getInstance().navigateToWithExtras(NavigationManager.Destination.RECOMMENDATIONS, extras);

                if (dummyClickListener != null) {
                    dummyClickListener.onDummyClick();
                }
            }
        });
    }

    /**
     * Focused search uses the category color, or the default blue without a category. Unfocused
     * search uses the neutral search background.
     */
    private void updateSearchBarBackground() {
        if (searchFocused) {
            final int color = currentCategory != null ? currentCategory.colorRes : R.color.itcher_blue;

            searchBar.setBackgroundColor(ContextCompat.getColor(getContext(), color));
        } else {
            searchBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.search_bar_background));
        }
    }

    private void updateHint() {
        if (searchInput != null) {
            // The hint comes from the current category, with the generic search string when no
            // category is set.
            int hint = currentCategory != null ? currentCategory.searchHint : R.string.action_search;

            searchInput.setHint(hint);
        }
    }

    /**
     * Without a category the bar gets the default background and all three filter controls are
     * hidden. With a category it gets the category gradient, and the filter button is shown later
     * by onFiltersReady.
     */
    private void updateRecommendationsBar() {
        boolean category = currentCategory != null;
        int bgRes = category ? currentCategory.recsBarGradient : R.color.recommendations_toolbar_background;

        recommendationsBar.setBackgroundResource(bgRes);

        if (!category) {
            filterButton.setVisibility(View.GONE);
            clearAllFilters.setVisibility(View.GONE);
            applyFilters.setVisibility(View.GONE);
        }

        // Only RECOMMENDATIONS bars swap views: the recommendations bar shows with a category, and
        // the couple navbar shows without one.
        if (barType.equals(BarType.RECOMMENDATIONS) && recommendationsBar != null && coupleYoursNavbar != null) {
            recommendationsBar.setVisibility(category ? View.VISIBLE : View.GONE);
            coupleYoursNavbar.setVisibility(category ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The three recommendation types use a fixed icon and label set whatever the category. Other
     * types use the category's icons, or the defaults without a category. Example: a SEARCH bar
     * with a category gets the category icons and category-colored toolbar; a RECOMMENDATIONS bar
     * with the same category keeps the recommendation icons and the recommendations background.
     */
    private void updateToolbarIcons() {
        boolean category = currentCategory != null;
        boolean notificationScreen = barType == BarType.RECOMMENDATIONS
                || barType == BarType.SHARED_RECOMMENDATIONS
                || barType == BarType.GROUP_RECOMMENDATIONS;

        int recsRes = notificationScreen
                ? R.drawable.toolbar_recommendations_icon_recommendations
                : category
                ? currentCategory.toolbarRecsIcon
                : R.drawable.toolbar_recommendations_icon;

        int searchRes = notificationScreen
                ? R.drawable.toolbar_search_icon_recommendations
                : category
                ? currentCategory.toolbarSearchIcon
                : R.drawable.toolbar_search_icon;

        int profileRes = notificationScreen
                ? R.drawable.toolbar_profile_icon_recommendations
                : category
                ? currentCategory.toolbarProfileIcon
                : R.drawable.toolbar_profile_icon
                ;

        int labelSelectorRes = notificationScreen
                ? R.color.toolbar_label_recommendations_selector
                : category
                ? currentCategory.toolbarLabelSelector
                : R.color.toolbar_label_profile_selector
                ;

        // Each recommendation type has its own fixed toolbar color. Every other type uses the
        // category color, or the default blue.
        int tabRes;
        switch (barType) {
            case RECOMMENDATIONS:
                tabRes = R.color.recommendations_toolbar_background;
                break;
            case SHARED_RECOMMENDATIONS:
                tabRes = R.color.shared_recommendations_toolbar_background;
                break;
            case GROUP_RECOMMENDATIONS:
                tabRes = R.color.group_recommendations_toolbar_background;
                break;
            default:
                tabRes = category ? currentCategory.colorRes : R.color.itcher_blue;
                break;
        }

        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), tabRes));

        recommendationsButton.setImageResource(recsRes);
        searchButton.setImageResource(searchRes);
        profileButton.setImageResource(profileRes);

        applyLabelColors(labelSelectorRes);
        // Refreshes the search hint too, and does nothing on bars without a search input.
        updateHint();
    }


    /**
     * Clears the navigation click handlers and NavigationManager registration, plus the handlers
     * set for SEARCH and PROFILE bars. The filter, group and category-back handlers stay on their
     * views.
     */
    public void unbindListeners() {
        recommendationsButton.setOnClickListener(null);
        searchButton.setOnClickListener(null);
        profileButton.setOnClickListener(null);

        try {
            NavigationManager.getInstance().removeRecommendationListener(this);
            NavigationManager.getInstance().removeRefreshListener(this);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Most likely the navigation manager is gone");
        }

        // Releasing searchExtras and removing the watcher stops search callbacks from reaching
        // this bar after unbind.
        if (barType == BarType.SEARCH) {
            searchInput.setOnFocusChangeListener(null);

            if (searchTextWatcher != null) {
                searchInput.removeTextChangedListener(searchTextWatcher);
                searchTextWatcher = null;
            }

            searchInput.setOnClickListener(null);

            if (searchExtras != null) {
                searchExtras.release();
            }
        }

        if (barType == BarType.PROFILE) {
            shareButton.setOnClickListener(null);
        }

        // Nulling both lists turns later addCategoryBackListener and addViewClickListener calls
        // into no-ops.
        if (categoryBackListeners != null) {
            categoryBackListeners.clear();
            categoryBackListeners = null;
        }

        if (viewClickListeners != null) {
            viewClickListeners.clear();
            viewClickListeners = null;
        }

        // getToolbar returns null after this.
        toolbar = null;
    }

    /**
     * DUMMY bars set up their special recommendations button. All other types only refresh which
     * navigation item is active and the sticker.
     */
    public void refreshState() {
        if (barType != BarType.DUMMY) {
            updateNavigationState();
        } else {
            setupDummyButton();
        }
    }

    /**
     * Does the type-specific lookups only while the activity is alive. Later calls keep fields
     * found for earlier types, because nothing here clears them.
     */
    protected void findViews() {
        if (activityRef.get() != null) {
            if (barType == BarType.SEARCH) {
                // The input method service is held weakly, like the activity.
                inputMethodManager = new WeakReference<InputMethodManager>((InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE));
                searchBar = findViewById(R.id.search_bar);
                searchInput = (EditText) searchBar.findViewById(R.id.search_input);
                searchBack = (ImageButton) findViewById(R.id.action_search_back);
                searchClear = (ImageButton) findViewById(R.id.search_action_clear);
                searchExtras = (SearchExtras) activityRef.get().findViewById(R.id.search_bar_extras);
                categoryBack = (ImageButton) findViewById(R.id.search_action_category_back);
                titleText = (TextView) findViewById(R.id.browse_category_name);
                filterButton = (ImageButton) findViewById(R.id.search_action_filter);
            }

            if (barType == BarType.RECOMMENDATIONS) {
                coupleYoursNavbar = findViewById(R.id.recommendations_couple_yours_hack_navbar);
                couplesRecsOption = (TextView) findViewById(R.id.shared_recommendations_section_title_bar_couple_recs_option);
                recommendationsBar = findViewById(R.id.recommendations_bar);
                titleText = (TextView) findViewById(R.id.recommendations_category_name);
                categoryBack = (ImageButton) findViewById(R.id.recommendations_action_category_back);
                filterButton = (ImageButton) findViewById(R.id.recommendations_action_filter);
                clearAllFilters = (TextView) findViewById(R.id.recommendations_filter_action_clear_all);
                applyFilters = (Button) findViewById(R.id.recommendations_filter_action_apply);
            }

            if (barType == BarType.GROUP_RECOMMENDATIONS) {
                recommendationsBar = findViewById(R.id.recommendations_bar);
                titleText = (TextView) findViewById(R.id.group_name);
                secondaryGroupName = (TextView) findViewById(R.id.secondary_group_name);
                filterActionsContainer = (ViewGroup) findViewById(R.id.filter_actions_container);
                categoryBack = (ImageButton) findViewById(R.id.recommendations_action_category_back);
                filterButton = (ImageButton) findViewById(R.id.recommendations_action_filter);
                clearAllFilters = (TextView) findViewById(R.id.recommendations_filter_action_clear_all);
                applyFilters = (Button) findViewById(R.id.recommendations_filter_action_apply);
                editGroupButton = (Button) findViewById(R.id.edit_group_button);

                findViewById(R.id.group_top).setVisibility(View.VISIBLE);
                groupImage = (ImageView) findViewById(R.id.group_image);
                groupDescription = (TextView) findViewById(R.id.group_description);
                membersCount = (TextView) findViewById(R.id.group_members_count);
                categoriesContainer = (ViewGroup) findViewById(R.id.group_categories);
            }

            if (barType == BarType.PROFILE) {
                shareButton = (ImageButton) findViewById(R.id.action_share);
                profileToolbarLabel = (TextView) findViewById(R.id.toolbar_label_profile);

                // The share button and toolbar profile label appear only on the user's own
                // profile.
                if (NavigationManager.getInstance().getCurrentDestination().equals(NavigationManager.Destination.OWN_PROFILE)) {
                    shareButton.setVisibility(View.VISIBLE);
                    profileToolbarLabel.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                    profileToolbarLabel.setVisibility(View.GONE);
                }
            }
        }

        // Applied after the lookups, so a search bar and extras found under an earlier SEARCH type
        // are hidden once the type changes.
        if (searchBar != null) {
            searchBar.setVisibility(barType == BarType.SEARCH ? View.VISIBLE : View.GONE);
        }

        if (searchExtras != null) {
            searchExtras.setVisibility(barType == BarType.SEARCH ? View.VISIBLE : View.GONE);
        }

        // When a recommendations bar exists, the browse title is hidden. The bar itself starts
        // visible only for group bars; on RECOMMENDATIONS bars it stays hidden, with the couple
        // navbar shown, until updateRecommendationsBar sees a category.
        if (recommendationsBar != null) {
            if (findViewById(R.id.browse_category_name) != null) {
                findViewById(R.id.browse_category_name).setVisibility(View.GONE);
            }

            recommendationsBar.setVisibility(barType == BarType.GROUP_RECOMMENDATIONS ? View.VISIBLE : View.GONE);

            if (coupleYoursNavbar != null) {
                coupleYoursNavbar.setVisibility(barType == BarType.RECOMMENDATIONS ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fills the group header from the activity's group details and does nothing unless the
     * activity is a live GroupRecommendationsActivity.
     */
    public void populateGroupHeader() {
        if (activityRef.get() != null && activityRef.get() instanceof GroupRecommendationsActivity) {
            UserGroupDetails details = ((GroupRecommendationsActivity) activityRef.get()).getGroupDetails();

            // Old badges are removed first, so repeated calls do not duplicate them.
            categoriesContainer.removeAllViews();

            List<ImageView> rootViews = new ArrayList<>();
            int position = 0;
            for (String rootCategoryId : details.getRootCategories()) {
                CategoryManager.CategoryDescriptor descriptor = CategoryManager.getInstance().getCategory(rootCategoryId);

                // Root ids that CategoryManager does not know are logged and skipped without
                // advancing the offset, so no gap is left.
                if (descriptor != null) {
                    ImageView rootView = new ImageView(getContext());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Elevation exists only from Lollipop, so older devices get flat badges.
                        rootView.setElevation(2);
                    }

                    int size = getResources().getDimensionPixelSize(R.dimen.group_category_icon_size);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height = size;
                    params.width = size;
                    rootView.setLayoutParams(params);

                    rootViews.add(rootView);

                    // Each badge is shifted half a badge further than the one before, so
                    // neighbours overlap by half. Example: size 40 px gives offsets 0, 20 and 40.
                    rootView.setTranslationX(position);
                    position += size / 2;

                    rootView.setImageResource(descriptor.groupBadge);
                } else {
                    Log.d(TAG, "Unexpected root category id" + rootCategoryId);
                }
            }

            for (ImageView rootView: rootViews) {
                categoriesContainer.addView(rootView);
            }

            // The description is shown only when it is non-null and non-empty; otherwise it is
            // hidden.
            if (details.getGroupDescription() != null && details.getGroupDescription().length() > 0) {
                groupDescription.setText(details.getGroupDescription());
                groupDescription.setVisibility(View.VISIBLE);
            } else {
                groupDescription.setVisibility(View.GONE);
            }

            membersCount.setVisibility(details.getMembers() != null ? View.VISIBLE : View.GONE);

            if (details.getMembers() != null) {
                // The members label is formatted with the member count, and it is hidden when the
                // member list is null.
                membersCount.setText(String.format(getContext().getString(R.string.label_members), details.getMembers().size()));
            }

            setCustomTitle(details.getGroupName());

            // The image loads only when a URL exists, with the group placeholder passed to
            // ImageUtils.
            if (details.getGroupImageUrl() != null) {
                ImageUtils.load(details.getGroupImageUrl(), groupImage, null, null, null, R.drawable.placeholder_group_image);
            }
        }
    }

    /**
     * Acts only on a real change. Focusing collapses the app bar, shows search back, hides
     * category back and recolors the search bar; unfocusing reverses this and shows category back
     * only with a category. The trigger listener is told of the new state.
     */
    private void setSearchFocused(boolean focused) {
        if (searchFocused != focused) {
            searchFocused = focused;

            setExpanded(!searchFocused);
            searchBack.setVisibility(searchFocused ? View.VISIBLE : View.GONE);
            categoryBack.setVisibility(!searchFocused && currentCategory != null ? View.VISIBLE : View.GONE);
            updateSearchBarBackground();
            searchExtras.setHistoryVisible(focused);

            searchTriggerListener.onSearchVisibilityChanged(focused);

            if (titleText != null) {
                // The title is hidden while focused and whenever it is empty.
                titleText.setVisibility(titleText.getText().length() == 0 || focused ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing after unbind or when the listener was never added.
     */
    public void removeViewClickListener(ViewHandler listener) {
        if (viewClickListeners != null && viewClickListeners.contains(listener)) {
            viewClickListeners.remove(listener);
        }
    }


    /**
     * Builds a plain-text send intent whose text is the profile share message, a newline, then the
     * shortened profile link for the given id.
     */
    private Intent createShareIntent(String profileId) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String link = DeepLinkResolver.shortenLink("https://app.example/profile/" + profileId + "/");

        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.info_share_profile) + '\n' + link);

        return shareIntent;
    }

    /**
     * Duplicates are ignored, and so are calls before attach or after unbindListeners.
     */
    public void addCategoryBackListener(Refreshable listener) {
        if (categoryBackListeners != null && !categoryBackListeners.contains(listener)) {
            categoryBackListeners.add(listener);
        }
    }

    /**
     * Same rules as addCategoryBackListener: no duplicates, and no effect while the list is null.
     */
    public void addViewClickListener(ViewHandler listener) {
        if (viewClickListeners != null && !viewClickListeners.contains(listener)) {
            viewClickListeners.add(listener);
        }
    }

    /**
     * Sets up the state every other method relies on. It finds the navigation buttons shared by
     * all bar types inside the toolbar, then runs the type-specific findViews and bindListeners.
     */
    public void attach(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.categoryBackListeners = new Vector<>();
        this.viewClickListeners = new Vector<>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Zero content insets let the toolbar's children span its full width.
        toolbar.setContentInsetsAbsolute(0, 0);
        recommendationsButton = (ImageButton) toolbar.findViewById(R.id.action_navigation_recommendations_icon);
        recsLabel = (TextView) toolbar.findViewById(R.id.toolbar_label_recs);
        newRecsSticker = toolbar.findViewById(R.id.new_recs_icon_sticker);

        // The sticker is optional in the layout; when present, its label gets the custom font.
        if (newRecsSticker != null) {
            FontUtils.applyFont((TextView) newRecsSticker.findViewById(R.id.new_recs_label), "fonts/RigoBold.ttf");
        }

        searchButton = (ImageButton) toolbar.findViewById(R.id.action_navigation_search_icon);
        searchLabel = (TextView) toolbar.findViewById(R.id.toolbar_label_search);
        profileButton = (ImageButton) toolbar.findViewById(R.id.action_navigation_profile_icon);
        profileLabel = (TextView) toolbar.findViewById(R.id.toolbar_label_profile);
        findViews();
        bindListeners();
    }


    /**
     * Emptying the input triggers the text watcher, which shows history and hides the clear
     * button. Suggestions are hidden explicitly, and the keyboard is hidden only on request.
     */
    private void clearSearch(boolean hideKeyboard) {
        if (searchInput != null) {
            searchInput.setText("");
            searchExtras.hideSuggestions();

            if (hideKeyboard) {
                hideKeyboard();
            }
        }
    }

    /**
     * Must be called after the bar type is SEARCH, whether from XML or setBarType; any other type
     * throws IllegalStateException.
     */
    public void setOnSearchTriggerListener(SearchTriggerListener listener) {
        if (barType != BarType.SEARCH) {
            throw new IllegalStateException("Not an itcher search bar layout");
        }

        searchTriggerListener = listener;
    }

    /**
     * Shows the new-recommendations sticker when recommendations change, except on group bars.
     */
    @Override
    public void onRecommendationsChanged() {
        if (!barType.equals(BarType.GROUP_RECOMMENDATIONS) && newRecsSticker != null) {
            newRecsSticker.setVisibility(VISIBLE);
        }
    }

    /**
     * The filter button shows only once filters are ready; updateRecommendationsBar hides it again
     * whenever no category is set.
     */
    @Override
    public void onFiltersReady() {
        if (filterButton != null) {
            filterButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Compares by reference, so passing the same descriptor object skips the recolor. Passing null
     * resets icons and bars to their defaults.
     */
    private void setCategory(CategoryManager.CategoryDescriptor categoryDescriptor) {
        if (currentCategory != categoryDescriptor) {
            currentCategory = categoryDescriptor;

            updateToolbarIcons();

            if (barType == BarType.RECOMMENDATIONS || barType == BarType.GROUP_RECOMMENDATIONS) {
                updateRecommendationsBar();
            }
        }
    }

    /**
     * Parses a color selector resource into a ColorStateList and applies it to the three
     * navigation labels, plus the profile toolbar label when present. A parse failure is logged
     * and the labels keep their old colors; the parser is closed in every case.
     */
    private void applyLabelColors(int selectorRes) {
        XmlResourceParser parser = getResources().getXml(selectorRes);

        try {
            ColorStateList stateList = ColorStateList.createFromXml(getResources(), parser);
            recsLabel.setTextColor(stateList);
            searchLabel.setTextColor(stateList);
            profileLabel.setTextColor(stateList);

            if (profileToolbarLabel != null) {
                profileToolbarLabel.setTextColor(stateList);
            }

        } catch (Exception e) {
            Log.d(TAG, "Failed to override toolbar label selectors");
        } finally {
            parser.close();
        }
    }

    /**
     * Showing the bar also hides apply and clear-all and marks filters closed, so the bar
     * reappears with its filter panel shut.
     */
    public void setRecommendationsBarHidden(boolean hidden) {
        if (recommendationsBar != null) {
            recommendationsBar.setVisibility(hidden ? View.GONE : View.VISIBLE);

            if (!hidden && applyFilters != null) {
                applyFilters.setVisibility(View.GONE);
                clearAllFilters.setVisibility(View.GONE);
                filtersVisible = false;
            }
        }
    }

    /**
     * A TrackingManager that is not initialized throws IllegalStateException; this is logged and
     * the event is dropped, so navigation still proceeds.
     */
    private void trackHeader(NavigationManager.Destination destination) {
        try {
            TrackingManager.getInstance().logEvent("CoreUI", "Header", destination.getTitle());
        } catch (IllegalStateException e) {
            Log.d(TAG, "TrackingManager not initialized, skip tracking");
        }
    }

    /**
     * A null id clears the category; otherwise the descriptor comes from CategoryManager.
     */
    public void setCategoryById(String id) {
        CategoryManager.CategoryDescriptor cd = null;
        if (id != null) {
            cd = CategoryManager.getInstance().getCategory(id);
        }

        setCategory(cd);
    }

    /**
     * A refresh from NavigationManager hides the new-recommendations sticker.
     */
    @Override
    public void onRefresh() {
        if (newRecsSticker != null) {
            newRecsSticker.setVisibility(View.GONE);
        }
    }

    /**
     * The category is applied only when isEmpty() is true or CategoryManager knows the id. For an
     * unknown id, currentCategory keeps its previous value, but the title below is still updated
     * from the descriptor.
     */
    @Override
    public void onCategoryChanged(CategoryWidget.CategoryDescriptor categoryDescriptor) {
        if (categoryDescriptor != null
                && (categoryDescriptor.isEmpty() || CategoryManager.getInstance().isRootCategory(categoryDescriptor.categoryId))) {
            setCategoryById(categoryDescriptor.categoryId);
        }

        // True when no category is selected (null descriptor or isEmpty()). The bar then shows
        // its default title instead of a category name.
        final boolean titleVisible = categoryDescriptor == null || categoryDescriptor.isEmpty();

        if (titleText != null) {
            if (titleVisible) {
                // With no category, RECOMMENDATIONS bars show the default recommendations title,
                // group bars in a GroupRecommendationsActivity show the group name and hide the
                // secondary name, and every other type hides and empties its title.
                if (barType.equals(BarType.RECOMMENDATIONS)) {

                    titleText.setText(R.string.label_your_recommendations);
                    titleText.setVisibility(View.VISIBLE);

                    filtersVisible = false;
                } else if (barType.equals(BarType.GROUP_RECOMMENDATIONS) && activityRef.get() instanceof GroupRecommendationsActivity) {

                    titleText.setText(((GroupRecommendationsActivity) activityRef.get()).getGroupDetails().getGroupName());
                    titleText.setVisibility(View.VISIBLE);

                    if (secondaryGroupName != null) {
                        secondaryGroupName.setVisibility(View.GONE);
                    }
                    filtersVisible = false;
                } else {
                    titleText.setText("");
                    titleText.setVisibility(View.GONE);
                }
            } else {
                String groupName = categoryDescriptor.categoryName;

                // With a category on a group bar, the group name moves to the secondary line, the
                // filter actions are hidden, and the category name becomes the main title.
                if (barType.equals(BarType.GROUP_RECOMMENDATIONS) && activityRef.get() instanceof GroupRecommendationsActivity && secondaryGroupName != null && filterActionsContainer != null) {
                    secondaryGroupName.setText(((GroupRecommendationsActivity) activityRef.get()).getGroupDetails().getGroupName());
                    secondaryGroupName.setVisibility(View.VISIBLE);
                    // The group pager picks the category while it is measured, after this line was
                    // measured empty; a posted request lays the name out.
                    secondaryGroupName.post(secondaryGroupName::requestLayout);
                    filterActionsContainer.setVisibility(View.GONE);
                }

                titleText.setText(groupName);
                titleText.setVisibility(View.VISIBLE);
            }
        }

        if (categoryBack != null) {
            // Category back is hidden only when no category is selected on a non-group bar; group
            // bars keep it visible in both cases.
            categoryBack.setVisibility(titleVisible && !barType.equals(BarType.GROUP_RECOMMENDATIONS) ? View.GONE : View.VISIBLE);
        }
    }
}
