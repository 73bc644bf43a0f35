/*
 * Loads the signed-in user's push-notification groups into a PushNotificationsRecyclerView. It has
 * a back button and a loading panel that is shown while the fetch runs. loadGroups reads the
 * user's own id from UserManager and asks PushNotificationManager for the groups. Either reply
 * hides the panel, then fills the list or shows an error toast. If the first load throws
 * IllegalStateException, the navigation manager is initialized and started, and the load runs
 * again from its callback. onDestroy nulls both fields, and every callback checks recyclerView
 * first.
 */
package com.talbelio.itcher.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.NavigationManager;
import com.talbelio.itcher.managers.PushNotificationManager;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.pushnotifications.PushNotificationGroup;
import com.talbelio.itcher.views.PushNotificationsRecyclerView;

import java.util.List;

import retrofit.RetrofitError;

/**
 * The user's push-notification groups, each with its switch. A switch updates its group through
 * the adapter.
 */
public class PushNotificationsActivity extends AppCompatActivity {

    private PushNotificationsRecyclerView recyclerView;
    private View loadingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notifications);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (PushNotificationsRecyclerView) findViewById(R.id.push_notifications_recycler);
        loadingPanel = findViewById(R.id.product_listing_spinner_loading_panel);

        // Anything loadGroups throws other than IllegalStateException is not caught here.
        try {
            loadGroups();
        } catch (IllegalStateException e) {
            Log.d("PushNotifsActivity", "Navigation Manager was NULL! Trying to recreate the managers.");
            NavigationManager.initialize(this);
            NavigationManager.getInstance().initializeAndStart(this, new NavigationManager.InitCallback() {
                @Override
                public void onInitialized() {
                    // recyclerView is non-null only until onDestroy, so a start callback that
                    // arrives after destruction does not reload.
                    if (recyclerView != null) {
                        loadGroups();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        loadingPanel = null;
    }

    private void loadGroups() {
        // The id is read before the panel is made visible, so if this read throws, nothing has
        // been shown or requested yet.
        final String userId = UserManager.getInstance().getOwnUserId();
        loadingPanel.setVisibility(View.VISIBLE);
        PushNotificationManager.getInstance().fetchPushNotificationGroups(userId, new PushNotificationManager.PushGroupsCallback() {
            @Override
            public void onGroupsLoaded(List<PushNotificationGroup> groups) {
                // The reply is dropped once the activity is destroyed.
                if (recyclerView != null) {
                    loadingPanel.setVisibility(View.GONE);
                    recyclerView.setPushNotifications(groups);
                }
            }

            @Override
            public void onLoadError(RetrofitError error) {
                // The same destruction check as in onGroupsLoaded; without it loadingPanel would
                // already be null here.
                if (recyclerView != null) {
                    loadingPanel.setVisibility(View.GONE);
                    Log.d("PushNotifsActivity", error.toString());
                    // The list is left as it was; only the log line and a short toast report the
                    // failure.
                    NavigationManager.getInstance().showShortToastById(R.string.error_cannot_load_items);
                }
            }
        });
    }
}
