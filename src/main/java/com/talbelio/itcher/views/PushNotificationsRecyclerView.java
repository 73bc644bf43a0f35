/*
 * Displays notification groups in a vertical grid with a resource-defined column count and lets
 * callers load them with their on/off state. The constructor attaches a single adapter up front,
 * created with no data. setPushNotifications later feeds it every group plus the ids of those
 * already enabled, so the adapter can mark them as selected.
 */
package com.talbelio.itcher.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.talbelio.itcher.R;
import com.talbelio.itcher.adapters.PushNotificationAdapter;
import com.talbelio.itcher.models.pushnotifications.PushNotificationGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A view with a grid of notification options.
 */
public class PushNotificationsRecyclerView
        extends RecyclerView {

    /**
     * Created once in the constructor and never replaced here, so setPushNotifications uses it
     * without a null check.
     */
    private PushNotificationAdapter adapter;

    public PushNotificationsRecyclerView (Context context) {
        this(context, null);
    }

    public PushNotificationsRecyclerView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushNotificationsRecyclerView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setHasFixedSize(true);
        this.setItemViewCacheSize(10);
        GridLayoutManager layoutManager = new GridLayoutManager(
                context,
                getResources().getInteger(R.integer.push_notification_columns),
                GridLayoutManager.VERTICAL, false);
        this.setLayoutManager(layoutManager);

        this.adapter = new PushNotificationAdapter(null, null);

        this.setAdapter(adapter);
    }

    /**
     * Sets all the available notification options and marks the enabled ones in the UI.
     * @param groups All notification options, both enabled and disabled.
     */
    public void setPushNotifications(List<PushNotificationGroup> groups) {
        // Holds the ids of enabled groups only; for example, groups A (enabled) and B (disabled)
        // give just A's id. A null list skips the loop, leaving the selection empty while null is
        // still handed to the adapter.
        List<String> selectedIds = new ArrayList<>();
        if (groups != null) {
            for (PushNotificationGroup group : groups) {
                if (group.isEnabled()) {
                    selectedIds.add(group.getNotificationGroupId());
                }
            }
        }

        adapter.setGroups(groups, selectedIds);
    }
}
