/*
 * Shows the news feed: it inflates a layout holding a NewsRecyclerView and a loading panel, and
 * registers itself as that list's feed listener. The loading panel is hidden on the first status
 * report, whatever the status. The list is reloaded on each resume, and on destroy it is released
 * before both view references are dropped.
 */
package com.talbelio.itcher.fragments.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbelio.itcher.R;
import com.talbelio.itcher.views.NewsRecyclerView;

/**
 * A fragment that hosts the news feed recycler view.
 */
public class FeedNewsFragment extends Fragment implements NewsRecyclerView.FeedListener {
    private NewsRecyclerView recyclerView;
    private View loadingPanel;

    /**
     * Creates an instance of the news feed fragment.
     * @return The created fragment.
     */
    public static FeedNewsFragment newInstance() {
        return new FeedNewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feed_news, container, false);
        recyclerView = (NewsRecyclerView) v.findViewById(R.id.feed_news);
        loadingPanel = v.findViewById(R.id.loading_panel);
        // The fragment gets status callbacks only from this registration, so it must follow the
        // findViewById lookups.
        recyclerView.addFeedListener(this);
        return v;
    }

    @Override
    public void onDestroy() {
        // Released while the reference is still held, because the field is nulled just after.
        recyclerView.release();
        recyclerView = null;
        loadingPanel = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The null check keeps a resume without a created view from dereferencing the list.
        if(recyclerView != null)
            recyclerView.reload(true);
        super.onResume();
    }

    @Override
    public void onStatusChanged(LoadStatus status) {
        // The status value is ignored, so a failed load also hides the panel.
        setLoadingVisible(false);
    }

    //Sets the loading panel visibility.
    private void setLoadingVisible(boolean visible) {
        if(loadingPanel != null)
            loadingPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
