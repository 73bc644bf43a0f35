/*
 * Wraps two main-API calls for a user's push notification groups: loading all groups and setting
 * one group's value. Retrofit's success and failure callbacks are turned into the two small
 * listener interfaces declared at the end. One shared instance is made on the first call to
 * getInstance. It holds no state, so each request stands alone and results reach the caller only
 * through the callback it passed in.
 */
package com.talbelio.itcher.managers;

import com.talbelio.itcher.models.pushnotifications.PushNotificationGroup;
import com.talbelio.itcher.models.user.UserPushNotificationResult;
import com.talbelio.itcher.network.ApiClients;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushNotificationManager {

    /**
     * Created lazily by getInstance and never cleared in this class, so every caller shares the
     * same object.
     */
    private static PushNotificationManager instance;

    private PushNotificationManager() {}

    public static PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    /**
     * The group list goes to onGroupsLoaded exactly as the API client delivered it. Any Retrofit
     * error, whether network, conversion or HTTP status, goes unchanged to onLoadError.
     */
    public void fetchPushNotificationGroups(String userId, final PushGroupsCallback callback) {
        ApiClients.getMainApi().getUserPushNotificationGroups(userId,
                new Callback<List<PushNotificationGroup>>() {
                    @Override
                    public void success(List<PushNotificationGroup> pushNotificationGroups, Response response) {
                        callback.onGroupsLoaded(pushNotificationGroups);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onLoadError(error);
                    }
                });
    }

    /**
     * Sends the new value for a single group. The server's result object reaches onUpdated, and
     * any Retrofit failure reaches onUpdateError.
     */
    public void updatePushNotificationGroup(String userId, String groupId, String value, final PushUpdateCallback callback) {
        ApiClients.getMainApi().updateUserPushNotificationGroup(userId, groupId, value,
                new Callback<UserPushNotificationResult>() {
                    @Override
                    public void success(UserPushNotificationResult userPushNotificationResult, Response response) {
                        callback.onUpdated(userPushNotificationResult);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onUpdateError(error);
                    }
                });
    }

    /**
     * Only one of the two methods is called for each request.
     */
    public interface PushGroupsCallback {
        void onGroupsLoaded(List<PushNotificationGroup> groups);
        void onLoadError(RetrofitError error);
    }

    public interface PushUpdateCallback {
        void onUpdated(UserPushNotificationResult result);
        void onUpdateError(RetrofitError error);
    }

}
