package com.talbelio.itcher.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;

import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.ProfileActivity;
import com.talbelio.itcher.adapters.ProfileListingAdapter;
import com.talbelio.itcher.decorations.UniformSpacingDecoration;
import com.talbelio.itcher.fragments.ShareSheetFragment;
import com.talbelio.itcher.fragments.dialogs.CreateListFragment;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.TrackingManager;
import com.talbelio.itcher.managers.UserListManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.lists.UserListDescriptor;
import com.talbelio.itcher.utils.DeepLinkResolver;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * The RecyclerView used to display lists on user profile pages. This is a
 * vertically oriented staggered grid.
 */
public class ProfileListsRecyclerView extends RecyclerView implements UserListManager.ListChangeListener {

    /**
     * The adapter exists only between setProfileId and release. Every callback below checks it for
     * null, so calls arriving outside that window do nothing.
     */
    private ProfileListingAdapter adapter;
    private ProfileListingAdapter.OnListClickListener clickListener;
    private ProfileListingAdapter.OnCreateListClickListener createListener;
    private ProfileListingAdapter.OnShareClickListener shareListener;
    private String profileId;
    private boolean loading;

    private Vector<Object> pendingItems;

    @Override
    public void onListUpdated(String userListId, UserListDescriptor listDescriptor) {
        if (adapter != null) {
            adapter.updateList(userListId, listDescriptor);
        }
    }

    @Override
    public void onListDeleted(String userListId) {
        if (adapter != null) {
            adapter.removeList(userListId);
        }
    }

    @Override
    public void onListAdded(UserListDescriptor listDescriptor) {
        // Only lists whose descriptor says they should be displayed are added, and only on the
        // viewer's own profile. Updates and deletions above are passed through without that check.
        if (adapter != null && listDescriptor.shouldBeDisplayed()
                && profileId.equals(UserManager.getInstance().getOwnUserId())) {
            adapter.addList(listDescriptor);
        }
    }

    @Override
    public void onProductsRemoved(String userListId, List<String> productIds) {
        // The downside is that this will run for any list change so we may refresh
        // when not necessary
        fetchItems();
    }

    @Override
    public void onProductsAdded(String userListId, List<String> productIds) {
        // The downside is that this will run for any list change so we may refresh
        // when not necessary
        fetchItems();
    }

    /**
     * Not-interested changes don't affect this grid, so they are ignored.
     */
    @Override
    public void onNotInterestedRemoved(List<String> productIds) {
    }

    @Override
    public void onNotInterestedAdded(List<String> productIds) {
    }

    @SuppressWarnings("unused")
    public ProfileListsRecyclerView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public ProfileListsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileListsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fixed size tells the RecyclerView that adapter changes never alter its own size. Up to
        // 10 off-screen item views are kept bound.
        this.setHasFixedSize(true);
        this.setItemViewCacheSize(10);

        // The column count comes from a resource, so it can differ by configuration.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                getResources().getInteger(R.integer.profile_listing_items_per_row), StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager shift items between columns to close gaps when items of
        // differing heights change.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        this.setLayoutManager(layoutManager);

        // Add spacing
        this.addItemDecoration(new UniformSpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.profile_listing_grid_spacing)));
    }

    /**
     * Call this to release any resources held by the List and Adapter so that
     * they can be garbage collected and picked up by the OS
     */
    public void release() {
        // Unregistering stops UserListManager from calling back into this view after it is
        // released.
        UserListManager.getInstance().removeListener(this);

        if (adapter != null) {
            adapter.clearAndRelease();
            clickListener = null;
            createListener = null;
            shareListener = null;
            adapter = null;
        }

        if (pendingItems != null) {
            pendingItems.clear();
            pendingItems = null;
        }

        // Detaching the adapter comes last so the RecyclerView drops its bound views.
        setAdapter(null);
    }

    /**
     * Checks whether the list is scrolled to the top or not.
     * @return True if the list is at the top, false otherwise.
     */
    public boolean isAtTop() {
        if (adapter != null) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager sggLayoutManager = (StaggeredGridLayoutManager)layoutManager;
                int count = adapter.getItemCount();
                // Each column reports its own first fully visible position, or NO_POSITION if
                // none. The list counts as at the top if any column shows item 0 completely.
                int[] positions = sggLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                boolean atTop = false;
                for (int position : positions) {
                    if (position == 0) {
                        atTop = true;
                        break;
                    }
                }

                // An empty adapter counts as at the top.
                if (count == 0 || atTop) {
                    return true;
                }
                return false;
            }
        }

        // With no adapter, or with a different layout manager, this reports true.
        return true;
    }

    /**
     * Returns the current profile id
     * @return The current profile id.
     */
    public String getProfileId() {
        return profileId;
    }

    /**
     * Sets the profile id and creates the adapter needed. If the profile id
     * is not set and {@link #fetchItems()} is called, nothing will happen.
     * @param profileId The profile id to pull the item descriptors for.
     */
    public void setProfileId(String profileId) {
        this.profileId = profileId;

        // The second argument is true only when own user details are loaded and profileId equals
        // the viewer's id. When own details exist, profileId must be non-null here, or equals
        // throws.
        adapter = new ProfileListingAdapter(null,
                UserManager.hasOwnUserDetails() && profileId.equals(UserManager.getInstance().getOwnUserId()));
        // This registers with UserListManager and attaches the new adapter. Calling setProfileId
        // again replaces the adapter.
        this.initListeners();
    }

    /**
     * Fetches all the items for the current profile id.
     */
    public void fetchItems() {
        if (profileId != null) {
            if (adapter != null) {
                // Clearing first means lists from a previous fetch are not shown while the new
                // ones load.
                adapter.clearItems();
            }
            this.loadLists();
        } else {
            Log.d("ProfileListsRecycler", "Must set profile id before fetching items");
        }
    }

    /**
     * Builds the click, create and share handlers, registers for list changes and attaches the
     * adapter. The adapter must already be set.
     */
    private void initListeners() {
        clickListener = new ProfileListingAdapter.OnListClickListener() {
            @Override
            public void onListClicked(UserListDescriptor userList) {
                if (userList != null) {
                    Bundle navigationExtras = new Bundle();
                    navigationExtras.putString("userListId", userList.getUserListId());
                    navigationExtras.putString("userListName", userList.getUserListName());
                    navigationExtras.putBoolean("isSystemList", userList.isSystemList());
                    navigationExtras.putBoolean("isPrivateList",
                            UserListManager.getInstance().isPrivacySettingPrivate(userList.getPrivacySettingId()));
                    NavigationManager.getInstance().navigateToWithExtras(
                            NavigationManager.Destination.USER_LIST, navigationExtras);
                }
            }
        };
        createListener = new ProfileListingAdapter.OnCreateListClickListener() {
            @Override
            public void onCreateListClicked() {
                // The dialog is shown through the host's fragment manager, so it only opens when
                // the context is an AppCompatActivity. Otherwise the click does nothing.
                if (getContext() != null && getContext() instanceof android.support.v7.app.AppCompatActivity) {
                    CreateListFragment frag = CreateListFragment.newInstance();
                    frag.show(((android.support.v7.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "CreateListFragment");
                }
            }
        };
        shareListener = new ProfileListingAdapter.OnShareClickListener() {
            @Override
            public void onShareClicked(UserListDescriptor userList) {
                // The share link is built from the id of the profile whose list it is. Sharing is
                // skipped when no own user details are loaded.
                if (UserManager.hasOwnUserDetails()) {
                    ShareSheetFragment fragment = new ShareSheetFragment();
                    fragment.setShareIntent(buildShareIntent(profileId,
                            userList));
                    fragment.show(((android.support.v7.app.AppCompatActivity) NavigationManager.getInstance().getActivity())
                            .getSupportFragmentManager(), "ShareSheetFragment");
                    TrackingManager.getInstance().logEvent("Share", "User list", userList.getUserListId()
                            + " - " + userList.getUserListName());
                }
            }
        };

        UserListManager.getInstance().addListener(this);
        adapter.setItemClickListener(clickListener);
        adapter.setCreateListListener(createListener);
        adapter.setShareClickListener(shareListener);
        this.setAdapter(adapter);
    }

    private void loadLists() {
        // Hides a placeholder left by an earlier empty result before loading again.
        this.setEmptyState(false);

        // Computed once per load and captured as final for the callbacks below.
        final boolean isOwnProfile = UserManager.hasOwnUserDetails()
                                    && profileId.equals(UserManager.getInstance().getOwnUserId());

        final UserListManager.ListsCallback callback = new UserListManager.ListsCallback() {
            @Override
            public void onSuccess(Collection<UserListDescriptor> userLists) {
                loading = false;

                if (adapter != null) {
                    // An empty result shows the placeholder only for other users' profiles. On the
                    // own profile the adapter still receives the empty collection.
                    if (userLists.size() < 1 && !isOwnProfile) {
                        setEmptyState(true);
                    } else {
                        adapter.setLists(userLists);
                    }

                    setLoadingState(false);
                }
            }

            @Override
            public void onError(String error) {
                loading = false;

                // On failure the adapter keeps whatever it holds; after fetchItems that is an
                // empty list.
                Log.d("ProfileListsRecycler", "Failed to load own user lists");

                NavigationManager.getInstance().showShortToastById(
                        R.string.error_cannot_load_user_lists);

                setLoadingState(false);
            }
        };

        // With own user details, lists are requested only after UserListManager reports itself
        // initialised and loaded. If it reports not loaded, nothing is requested and the indicator
        // is never shown. Without own details, lists are fetched directly for profileId.
        if (UserManager.hasOwnUserDetails()) {
            UserListManager.whenInitialized(new UserListManager.InitCallback() {
                @Override
                public void onReady(boolean loaded) {
                    if (loaded) {
                        setLoadingState(true);

                        if (isOwnProfile) {
                            UserListManager.getInstance().getOwnLists(callback);
                        } else {
                            UserListManager.getInstance().getUserLists(profileId, callback);
                        }
                    }
                }
            });
        } else {
            UserListManager.fetchUserListsFor(profileId, callback);
        }
    }

    /**
     * Makes the loading indicator visible or invisible
     * @param loading True to show loading indicator, false to hide
     */
    public void setLoadingState(boolean loading) {
        // The indicator belongs to a hosting ProfileActivity; in any other context only this view
        // is invalidated and relaid out.
        if (getContext() instanceof ProfileActivity) {
            ((ProfileActivity)getContext()).showLoading(loading);
        }

        this.invalidate();
        this.requestLayout();
    }

    private Intent buildShareIntent(String userId, UserListDescriptor listDescriptor) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The list URL has the form .../profile/<userId>/list/<listId>/; for user 42 and list 7 it
        // ends /profile/42/list/7/. The shared text is the list name formatted into a string
        // resource, a newline, then the short link.
        String originalUrl = "https://shop.example/profile/"
                + userId
                + "/list/"
                + listDescriptor.getUserListId() + "/";
        String shortCode = DeepLinkResolver.shortenLink(originalUrl);
        String emailBody = String.format(
                getResources().getString(R.string.info_share_list),
                listDescriptor.getUserListName()) + "\n" + shortCode;
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        return sendIntent;
    }

    /**
     * Shows the "You have no lists" placeholder
     * @param show True to show the placeholder, false to hide
     */
    public void setEmptyState(boolean show) {
        if (getContext() instanceof ProfileActivity) {
            ((ProfileActivity)getContext()).showNoListsPlaceholder(show);
        }

        this.invalidate();
        this.requestLayout();
    }
}
