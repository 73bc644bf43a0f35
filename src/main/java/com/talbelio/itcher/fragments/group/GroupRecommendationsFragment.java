/*
 * Shows a product grid for one group, either its recommendations or its selection, chosen by the
 * Section passed to newInstance and read back in onCreate. In recommendations mode it subscribes
 * to the recommendations poller for the group, offering a snackbar that reloads the list when new
 * ones arrive. It may also attach a one-shot scroll listener that highlights a product's selector
 * through ThumbUpHighlightDialog. In selection mode it reloads when UserGroupManager reports a
 * selection change for this group. A loading panel shows on refresh or reload until the list
 * reports a load status, and onDestroy releases the list and unregisters from both sources.
 */
package com.talbelio.itcher.fragments.group;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.GroupRecommendationsActivity.Section;
import com.talbelio.itcher.fragments.ThumbUpHighlightDialog;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.models.groups.GroupRecommendationsStatus;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.models.user.RecommendationsStatus;
import com.talbelio.itcher.network.ItcherRecommendationsPoller;
import com.talbelio.itcher.utils.ViewUtils;
import com.talbelio.itcher.views.ProductRecyclerView;
import com.talbelio.itcher.views.widgets.GroupSelectorWidget;

import java.util.List;

/**
 * Lists group recommendations or the group's selection, depending on the Section given to
 * newInstance.
 */
public class GroupRecommendationsFragment extends Fragment
        implements ProductRecyclerView.ProductLoadListener, ProductRecyclerView.ProductsReloadListener, UserGroupManager.SelectionListener {
    private ProductRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private Section recommendationsMode;
    private UserGroupDetails groupDetails;
    private View loadingPanel;
    /**
     * Kept so that the same instance can be unsubscribed when the view is recreated and in
     * onDestroy.
     */
    private ItcherRecommendationsPoller.RecommendationsListener pollerListener;

    /**
     * Told about the list in onCreateView, so setListener must be called before the view is
     * created for the call to reach it.
     */
    private RecyclerViewListener listener;
    /**
     * Held only so onDestroy can remove the highlight listener; it stays null if that listener was
     * never attached.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public interface RecyclerViewListener {
        void onRecyclerViewAttached(ProductRecyclerView recyclerView);
    }

    private void attachScrollListener() {
        // Attached only in recommendations mode, and only while
        // ThumbUpHighlightDialog.shouldShow() holds at view creation.
        if (recommendationsMode == Section.RECOMMENDATIONS) {
            if (!ThumbUpHighlightDialog.shouldShow()) {
                return;
            }
            /* Once the user scrolled down past ten rows, stop and highlight the selector of the first visible product */
            recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int[] firstVisibleItems = ((StaggeredGridLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(null);
                    int perRow = getResources().getInteger(R.integer.product_listing_items_per_row);
                    // Fires once the first fully visible item is at least ten rows down during a
                    // downward scroll. For example, with 2 items per row that is position 20 or
                    // later.
                    if (firstVisibleItems[0] >= 10 * perRow && dy > 0) {
                        RecyclerView.ViewHolder productViewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItems[0]);
                        // An item that is not bound yet has no holder. The listener then stays
                        // attached and tries again on the next scroll event.
                        if (productViewHolder == null) {
                            return;
                        }
                        final GroupSelectorWidget selector = (GroupSelectorWidget) productViewHolder.itemView.findViewById(R.id.product_selector);
                        recyclerView.stopScroll();
                        // A selector that is not measured yet has zero size. The highlight then
                        // waits for the next layout pass, and that layout listener removes itself
                        // after its first call.
                        if (selector.getWidth() != 0 && selector.getHeight() != 0) {
                            scrollToWidget(selector);
                        } else {
                            selector.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    selector.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    scrollToWidget(selector);
                                }
                            });
                        }
                        // Removed after the first match, so each attachment offers the highlight
                        // at most once.
                        recyclerView.removeOnScrollListener(this);
                    }
                }
            });
        }
    }

    private void scrollToWidget(GroupSelectorWidget widget) {
        Point absPosition = ViewUtils.getAbsolutePosition(widget);
        // The center is the widget's screen position plus half its size, moved up by the status
        // bar height, and the radius is half the width. For example, a 100x80 widget at (40, 600)
        // with a 24px status bar gives center (90, 616) and radius 50.
        final ThumbUpHighlightDialog dialog = ThumbUpHighlightDialog.newInstance(
                absPosition.x + widget.getWidth() / 2.0f,
                absPosition.y - ViewUtils.getStatusBarHeight(recyclerView.getContext()) + widget.getHeight() / 2.0f,
                widget.getWidth() / 2.0f);
        ThumbUpHighlightDialog.showIfEligible(dialog);
    }

    private void detachScrollListener() {
        if (recommendationsMode == Section.RECOMMENDATIONS) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    public void setListener(RecyclerViewListener listener) {
        this.listener = listener;
    }

    public void setRecommendationFilters(List<String> enabledIds) {
        // Ignored before the view exists; otherwise the new filter ids take effect through an
        // immediate reload.
        if (this.recyclerView != null) {
            this.recyclerView.setEnabledRecommendationFilterIds(enabledIds);
            this.recyclerView.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View FragmentLayout = inflater.inflate(R.layout.fragment_group_recommendations, container, false);

        this.recyclerView = (ProductRecyclerView) FragmentLayout.findViewById(R.id.product_listing_recycler);
        // groupDetails and recommendationsMode are set in onCreate, which runs before this method.
        recyclerView.setGroupDetails(groupDetails);
        recyclerView.setType(recommendationsMode == Section.RECOMMENDATIONS ?
                ProductRecyclerView.ListType.GROUP_RECOMMENDATIONS : ProductRecyclerView.ListType.GROUP_SELECTION);
        this.recyclerView.addProductLoadListener(this);
        this.recyclerView.addProductsReloadListener(this);

        this.swipeRefresh = (SwipeRefreshLayout) FragmentLayout.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setLoadingVisible(true);
                GroupRecommendationsFragment.this.recyclerView.reload();
                // The swipe spinner stops at once, and the loading panel shows progress until
                // onLoadStatus hides it.
                swipeRefresh.setRefreshing(false);
            }
        });

        if (this.listener != null) {
            this.listener.onRecyclerViewAttached(this.recyclerView);
        }

        if (recyclerView.getType() == ProductRecyclerView.ListType.GROUP_RECOMMENDATIONS) {
            // A listener from an earlier view of this fragment is unsubscribed first, so a
            // recreated view does not leave it registered.
            if (pollerListener != null) {
                ItcherRecommendationsPoller.unsubscribeFromGroup(getContext(), groupDetails.getGroupId(), pollerListener);
            }
            pollerListener = new ItcherRecommendationsPoller.RecommendationsListener() {
                @Override
                public void onGroupRecommendations(GroupRecommendationsStatus groupRecommendationsStatus) {
                    // getView() is null once the view is gone, and in that case the snackbar
                    // method only logs.
                    showNewRecommendationsSnackbar(getView());
                }

                @Override
                public void onRecommendations(RecommendationsStatus recommendationsStatus) {}
            };
            ItcherRecommendationsPoller.subscribeToGroup(getContext(), groupDetails.getGroupId(), pollerListener);
        }

        loadingPanel = FragmentLayout.findViewById(R.id.loading_panel);

        attachScrollListener();

        return FragmentLayout;
    }

    public final void setSelectionEnabled(boolean  selectionEnabled) {
        // Has no effect outside selection mode. It needs the view to exist, because recyclerView
        // is used directly.
        if (!this.recommendationsMode.equals(Section.SELECTION)) {
            return;
        }
        this.recyclerView.setFilterOwned(selectionEnabled);
    }

    private void showNewRecommendationsSnackbar(View fragmentLayout) {
        /* Find the content view to attach the snackbar to */
        View currentView = null;

        if (fragmentLayout != null) {
            if (fragmentLayout.getRootView() != null &&
                    fragmentLayout.getRootView().findViewById(android.R.id.content) != null) {
                // The snackbar attaches to the first child of the window's content view, reached
                // from the fragment's root view.
                currentView = ((ViewGroup) fragmentLayout.getRootView().findViewById(android.R.id.content)).getChildAt(0);
            }
        }

        if (currentView != null) {
            // The duration is a plain 2000 ms instead of a LENGTH_ constant, which is why the lint
            // check is suppressed. The View action reloads the list.
            @SuppressLint("ResourceType") final Snackbar bar =
                    Snackbar.make(currentView,
                            getResources().getString(groupDetails.isCouple() ?
                                    R.string.info_new_couple_recommendations : R.string.info_new_group_recommendations),
                            2000)
                            .setAction(R.string.action_view, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    recyclerView.reload();
                                }
                            });

            bar.setActionTextColor(ContextCompat.getColor(getContext(), R.color.lightTextColor));

            final View view = bar.getView();
            FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) view.getLayoutParams();
            // The snackbar view is re-anchored at the bottom center of its parent, which is cast
            // to FrameLayout parameters.
            params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;

            view.setLayoutParams(params);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.itcher_blue));
            view.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_height));
            view.setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.itcher_snackbar_bottom_padding));

            bar.show();
        } else {
            Log.d("GroupRecsFragment", "Cannot create first recommendations snackbar: missing target");
        }
    }

    @Override
    public void onDestroy() {
        // Runs before detachScrollListener and before the fields are cleared, because removing the
        // scroll listener still needs recyclerView.
        this.recyclerView.release();

        detachScrollListener();
        this.recyclerView = null;
        this.listener = null;
        this.loadingPanel = null;

        // An IllegalStateException from the manager or the poller is ignored so that
        // super.onDestroy still runs.
        try {
            UserGroupManager.getInstance().removeSelectionListener(this);
            if (pollerListener != null) {
                ItcherRecommendationsPoller.unsubscribeFromGroup(getContext(), groupDetails.getGroupId(), pollerListener);
            }
        } catch (IllegalStateException ex) { /* Unimportant */ }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public GroupRecommendationsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set, as newInstance does.
        recommendationsMode = (Section) getArguments().getSerializable("recommendationsMode");
        groupDetails = (UserGroupDetails) getArguments().getSerializable("groupDetails");
        // A fragment the system recreates was not built by newInstance, so it registers for
        // selection changes here as well; a second registration is ignored.
        UserGroupManager.getInstance().addSelectionListener(this);
    }

    public static GroupRecommendationsFragment newInstance(Section recommendationsMode, UserGroupDetails groupDetails) {
        GroupRecommendationsFragment f = new GroupRecommendationsFragment();

        // Mode and details go into the arguments, so a fragment the system recreates reads them
        // back in onCreate.
        Bundle args = new Bundle();
        args.putSerializable("recommendationsMode", recommendationsMode);
        args.putSerializable("groupDetails", groupDetails);
        f.setArguments(args);

        Section recommendationsMode1 = Section.SELECTION;

        // Registers the new instance with the manager at once, before the fragment is attached.
        UserGroupManager.getInstance().addSelectionListener(f);
        return f;
    }

    private void setLoadingVisible(boolean loading) {
        if (this.loadingPanel != null) {
            this.loadingPanel.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoadStatus(ProductRecyclerView.ProductLoadListener.LoadStatus loadStatus) {
        setLoadingVisible(false);
    }

    @Override
    public void onSelectingUsersChanged(String s, String s1, List<String> list) {
        // Reacts only when the view exists, the first argument equals this group's id, and the
        // mode is selection. The other two arguments are not used.
        if (recyclerView != null && s.equals(groupDetails.getGroupId()) && this.recommendationsMode.equals(Section.SELECTION)) {
            recyclerView.reload();
        }
    }

    @Override
    public void onReload() {
        // Paired with onLoadStatus, which hides the panel when loading ends.
        setLoadingVisible(true);
    }
}
