/*
 * Shows the products marked not interested in a NotInterestedRecyclerView, with a back button that
 * closes the screen and a loading panel toggled through showLoading. If loadItems throws
 * IllegalStateException, the navigation manager is initialized and started, and its callback runs
 * the load again. onDestroy releases the list and nulls both fields, so a late callback finds
 * recyclerView null and does nothing.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.views.NotInterestedRecyclerView;

/**
 * Lists the products the user marked as not interested; removing one there brings it back to the
 * listings.
 */
public class NotInterestedActivity extends AppCompatActivity {

    private NotInterestedRecyclerView recyclerView;
    private View loadingPanel;

    /**
     * Does nothing once onDestroy has nulled the panel, so a late call cannot reach a released
     * view.
     */
    public void showLoading(boolean loading) {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_interested);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (NotInterestedRecyclerView) findViewById(R.id.not_interested_recycler);
        loadingPanel = findViewById(R.id.product_listing_spinner_loading_panel);

        try {
            recyclerView.loadItems();
        } catch (IllegalStateException e) {
            Log.d("NotInterestedActivity", "Navigation Manager was NULL! Trying to recreate the managers.");
            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    // The start callback can arrive after onDestroy; recyclerView is null by then
                    // and no load runs.
                    if (recyclerView != null) {
                        recyclerView.loadItems();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release is called before the field is nulled, so the list can let go of what it holds
        // before the activity drops its reference.
        recyclerView.release();
        recyclerView = null;
        loadingPanel = null;
    }
}
