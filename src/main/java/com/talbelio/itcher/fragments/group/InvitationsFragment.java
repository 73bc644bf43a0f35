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
import com.talbelio.itcher.views.InvitationsRecyclerView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InvitationsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InvitationsFragment extends Fragment implements InvitationsRecyclerView.OnInvitationsStateListener, UserGroupManager.InviteListener {

    /**
     * New instance of the Invitations Fragment
     *
     * @return A new instance of fragment InvitationsFragment.
     */
    public static InvitationsFragment newInstance() {
        // Takes no arguments, so nothing has to be restored from a Bundle when the fragment is
        // recreated.
        return new InvitationsFragment();
    }

    private InvitationsRecyclerView invitationsList;
    private SwipeRefreshLayout swipeRefresh;
    private View loadingPanel;

    /**
     * Android needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process restart.
     */
    public InvitationsFragment() {
    }

    /**
     * Does nothing before onCreateView or after onDestroy, when invitationsList is null. The
     * loading panel stays visible until onLoadStateChanged reports back.
     */
    private void reload() {
        if (invitationsList != null) {
            setLoadingVisible(true);
            invitationsList.loadInvitations();
        }
    }

    /**
     * Listener to update the displayed invites as soon as a new invite is sent.
     */
    @Override
    public void onUserInvited(String groupId, String username) {
        // Reloads the whole list instead of inserting the new invite, so what is shown always
        // matches what the server returns.
        this.reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invitations, container, false);

        invitationsList = (InvitationsRecyclerView)view.findViewById(R.id.invitations);
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        loadingPanel = view.findViewById(R.id.loading_panel);

        // Must be registered before any load starts, or the loading panel would never be hidden.
        invitationsList.addStateListener(this);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                // The swipe spinner is dismissed at once. Progress is shown by the loading panel
                // instead, until onLoadStateChanged.
                swipeRefresh.setRefreshing(false);
            }
        });

        // UserGroupManager throws IllegalStateException when it is not initialised. The fragment
        // still works then, but new invites won't trigger a reload.
        try{
            UserGroupManager.getInstance().addInviteListener(this);
        }
        catch (IllegalStateException ex) {
            Log.d("InvitationsFragment", "Tried to add OnSentInvitationListener, but the UserGroupManager was not initialised");
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // remove fragment fields and unset listener
        invitationsList.release();
        invitationsList = null;
        loadingPanel = null;

        // Unregisters so the manager no longer calls onUserInvited on a destroyed fragment.
        try{
            UserGroupManager.getInstance().removeInviteListener(this);
        }
        catch (IllegalStateException ex) {
            Log.d("InvitationsFragment", "Tried to remove OnSentInvitationListener, but the UserGroupManager was not initialised");
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to this screen always refreshes the list.
        if (invitationsList != null) {
            setLoadingVisible(true);

            // load invitations only when this fragment is shown.
            invitationsList.loadInvitations();
        }

        super.onResume();
    }

    private void setLoadingVisible(boolean isVisible) {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoadStateChanged(InvitationsRecyclerView.OnInvitationsStateListener.LoadState loadState) {
        // Hides the panel whatever the new state is, including failure.
        setLoadingVisible(false); // hide loading spinner
    }
}
