/*
 * Runs after a confirmed kick has refreshed the groups. A successful refresh tells each group
 * listener of the manager which user left which group, using the ids held by the KickUserCallback.
 * A failed refresh is only logged.
 */
package com.talbelio.itcher.managers;

import android.util.Log;

class KickRefreshCallback implements UserGroupManager.ResultCallback<Boolean> {
    final KickUserCallback kickUserCallback;

    KickRefreshCallback(KickUserCallback kickUserCallback) {
        this.kickUserCallback = kickUserCallback;
    }

    @Override
    public void onSuccess(Boolean result) {
        for (UserGroupManager.GroupListener listener : kickUserCallback.userGroupManager.groupListeners) {
            listener.onUserKicked(kickUserCallback.groupId, kickUserCallback.userId);
        }
    }

    @Override
    public void onError(String errorMessage) {
        Log.d("UserGroupManager", "Failed to refresh groups after kicking user: " + errorMessage);
    }
}
