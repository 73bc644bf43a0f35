/*
 * Lists the user's groups or couples in a GroupsRecyclerView, switching between the two with
 * tagged buttons that share onClick. Each reload goes through reloadGroups, which shows the
 * loading panel and asks the list for the selected type; the list's load-state callback hides the
 * panel again. Reloads come from the buttons, from swipe to refresh, and from the UserGroupManager
 * group events the fragment listens to between onCreateView and onDestroy. The view starts on
 * couples through a simulated click on the couple button.
 */
package com.talbelio.itcher.fragments.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.UserGroupManager;
import com.talbelio.itcher.models.groups.UserGroupDetails;
import com.talbelio.itcher.views.GroupsRecyclerView;

/**
 * GroupsFragment lists the user's groups and couples
 */
public class GroupsFragment extends Fragment implements GroupsRecyclerView.OnLoadStateListener, View.OnClickListener, UserGroupManager.GroupListener {
    private GroupsRecyclerView groupsList;
    private SwipeRefreshLayout refreshLayout;
    private View groupButton;
    private View coupleButton;
    private View loadingPanel;

    /**
     * Set in onCreateView and changed by onClick, and passed to the list on every reload.
     */
    private UserGroupManager.GroupType selectedType;

    private void bindListeners() {
        this.groupButton.setOnClickListener(this);
        this.coupleButton.setOnClickListener(this);
        this.groupsList.addStateListener(this);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadGroups();
                // The spinner stops at once, and the loading panel takes over until the list
                // reports its state.
                refreshLayout.setRefreshing(false);
            }
        });

        // If the manager is not initialised the fragment still works, but group events will not
        // trigger reloads.
        try {
            UserGroupManager.getInstance().addGroupListener(this);
        } catch (IllegalStateException e) {
            Log.d("GroupsFragment", "Tried to add OnSharedRecommendationsChangesListener, but the UserGroupManager was not initialised");
        }
    }

    public GroupsFragment() {
        // Required empty public constructor
    }

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

    /* handlers */

    private void reloadGroups() {
        // Does nothing once onDestroy has cleared groupsList.
        if (this.groupsList != null) {
            setLoadingVisible(true);
            this.groupsList.loadGroups(this.selectedType);
        }
    }

    @Override
    public void onAdminChanged(String s, String s1, boolean b) {
        /* Refresh on admin change, as the cards hold the members' admin flags */
        reloadGroups();
    }

    @Override
    public void onGroupCreated(UserGroupDetails groupDetails) {
        /* Refresh on group creation */
        reloadGroups();
    }

    @Override
    public void onGroupUpdated(UserGroupDetails groupDetails) {
        /* Refresh on group update */
        reloadGroups();
    }

    @Override
    public void onGroupLeft(String groupId) {
        /* Refresh on group leave */
        reloadGroups();
    }

    @Override
    public void onInvitationAccepted(String groupId) {
        /* Refresh on invitation accept */
        reloadGroups();
    }

    @Override
    public void onUserKicked(String groupId, String userId) {
        reloadGroups();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        if (tag != null) {
            // A tag equal to the couples tag string selects couples, and any other non-null tag
            // selects groups. Untagged views are ignored.
            boolean isCouple = tag.equals(getContext().getString(R.string.tag_select_couples));
            this.selectedType = isCouple ? UserGroupManager.GroupType.COUPLE : UserGroupManager.GroupType.GROUP;

            this.groupButton.setActivated(!isCouple);
            this.coupleButton.setActivated(isCouple);

            reloadGroups();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View FragmentLayout = inflater.inflate(R.layout.fragment_groups, container, false);

        this.groupsList = (GroupsRecyclerView) FragmentLayout.findViewById(R.id.groups);
        this.refreshLayout = (SwipeRefreshLayout) FragmentLayout.findViewById(R.id.swipeRefreshLayout);

        this.groupButton = FragmentLayout.findViewById(R.id.select_group_button);
        this.coupleButton = FragmentLayout.findViewById(R.id.select_couple_button);
        this.loadingPanel = FragmentLayout.findViewById(R.id.loading_panel);

        // Set before the simulated click, which sets it again from the clicked button's tag.
        this.selectedType = UserGroupManager.GroupType.COUPLE;

        // Listeners must be bound before the click below; otherwise the click would not reach
        // onClick and nothing would load.
        bindListeners();

        /* Load the groups */
        this.coupleButton.performClick();

        return FragmentLayout;
    }

    @Override
    public void onDestroy() {
        // The list is released before the references are dropped. A failure to remove the manager
        // listener is only logged.
        this.groupsList.release();
        this.groupsList = null;
        this.groupButton.setOnClickListener(null);
        this.coupleButton.setOnClickListener(null);
        this.groupButton = null;
        this.coupleButton = null;
        this.loadingPanel = null;
        try {
            UserGroupManager.getInstance().removeGroupListener(this);
        } catch (IllegalStateException e) {
            Log.d("GroupsFragment", "Tried to remove OnSharedRecommendationsChangesListener, but the UserGroupManager was not initialised");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setLoadingVisible(boolean loading) {
        if (this.loadingPanel != null) {
            this.loadingPanel.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoadStateChanged(GroupsRecyclerView.OnLoadStateListener.LoadState loadState) {
        setLoadingVisible(false);
    }
}
