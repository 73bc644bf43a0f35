/*
 * Shows a list of a user's social connections. newInstance packs the user ID, name and list type
 * into the fragment arguments, and onCreateView reads them back and hands them to the
 * SocialUserRecyclerView. The loading panel is hidden when the list reports any load state, or
 * right away if the arguments are incomplete. The list is refreshed on each resume and released on
 * destroy.
 */
package com.talbelio.itcher.fragments.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.views.SocialUserRecyclerView;

/**
 * A fragment that hosts the user feed recycler view.
 */
public class FeedUsersFragment extends Fragment implements SocialUserRecyclerView.LoadStateListener {
    private SocialUserRecyclerView recyclerView;
    private View loadingPanel;

    /**
     * Creates an instance of the users feed fragment.
     * @param userId The ID of the user.
     * @param userName The user name.
     * @param userViewType The list type to show social connections of the user.
     * @return The created fragment.
     */
    public static FeedUsersFragment newInstance(String userId, String userName, SocialUserRecyclerView.ListType userViewType) {
        // Returns null instead of a fragment when any of the three values is null, so callers must
        // check the result.
        FeedUsersFragment f = null;
        if(userId != null && userName != null && userViewType != null) {
            f = new FeedUsersFragment();
            Bundle bndl = new Bundle();
            bndl.putString("userId", userId);
            bndl.putString("userName", userName);
            // The enum goes in as a Serializable and is cast back to ListType in onCreateView.
            bndl.putSerializable("userViewType", userViewType);
            f.setArguments(bndl);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feed_users, container, false);
        recyclerView = (SocialUserRecyclerView) v.findViewById(R.id.feed_users);
        loadingPanel = v.findViewById(R.id.loading_panel);
        Bundle bndl = getArguments();
        String userId = bndl.getString("userId");
        String userName = bndl.getString("userName");
        SocialUserRecyclerView.ListType type = (SocialUserRecyclerView.ListType) bndl.getSerializable("userViewType");

        // Arguments can be missing if the fragment was built without newInstance, so all three are
        // checked again here.
        if(userId != null && userName != null && type != null) {
            recyclerView.setUserId(userId);
            recyclerView.setUserName(userName);
            recyclerView.setType(type);
            // The listener is registered only in this branch, so only a configured list ever hides
            // the loading panel through onLoadStateChanged.
            recyclerView.addStateListener(this);
        }
        else {
            Log.d("FeedUsersFragment", "Missing required arguments");
            // No list load will report a state on this path, so the panel is hidden here directly
            // before the error toast.
            setLoadingVisible(false);
            NavigationManager.getInstance().showShortToastById(R.string.error_cannot_configure_user_feed);
        }
        return v;
    }

    @Override
    public void onDestroy() {
        recyclerView.release();
        recyclerView = null;
        loadingPanel = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if(recyclerView != null)
            recyclerView.refresh(true);
        super.onResume();
    }

    //Sets the loading panel visibility.
    private void setLoadingVisible(boolean visible) {
        if(loadingPanel != null)
            loadingPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadStateChanged(SocialUserRecyclerView.LoadStateListener.LoadState state) {
        // Any state hides the panel, including error states.
        setLoadingVisible(false);
    }
}
