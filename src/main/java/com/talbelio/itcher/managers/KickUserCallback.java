/*
 * Handles the server's answer to a kick request. A confirmed kick reports success to the caller at
 * once, then refreshes the groups and passes itself to KickRefreshCallback, which reads this
 * object's manager and ids to tell the listeners. A refused kick and a network failure both give
 * the caller the same error message.
 */
package com.talbelio.itcher.managers;

import com.talbelio.itcher.network.responses.ResResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class KickUserCallback implements Callback<ResResult> {
    final UserGroupManager userGroupManager;
    final UserGroupManager.ResultCallback callback;
    final String groupId;
    final String userId;

    KickUserCallback(UserGroupManager userGroupManager, UserGroupManager.ResultCallback callback, String groupId, String userId) {
        this.userGroupManager = userGroupManager;
        this.callback = callback;
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    public void success(ResResult result, Response response) {
        if (result.isSuccess()) {
            callback.onSuccess(true);
            // The refresh runs after the caller hears of success, so the caller cannot rely on the
            // cache showing the kick yet.
            userGroupManager.refreshGroups(new KickRefreshCallback(this));
        } else {
            callback.onError("Failed to kick user " + userId + " from group " + groupId);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        callback.onError("Failed to kick user " + userId + " from group " + groupId);
    }
}
