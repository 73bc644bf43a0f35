/*
 * Wraps the app's user-account web calls (account deletion, password reset and change, email
 * verification, profile details and picture, feedback, user search) and turns each asynchronous
 * Retrofit callback into a ResultCallback that gets either the parsed result or a bare onFailure
 * with no error detail. Static fields hold the logged-in user's id, their latest details and a
 * resolved country code, so every caller shares them and they outlive any one instance.
 * setOwnUserId must run before getInstance, because it creates the instance and releases callbacks
 * queued by awaitOwnUserId; clearInstance resets this state for the next login. Changes to the own
 * user's details or picture are pushed to registered UserDetailsListener objects.
 */
package com.talbelio.itcher.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.talbelio.itcher.models.search.UserSearchResults;
import com.talbelio.itcher.models.user.ChangeEmailResult;
import com.talbelio.itcher.models.user.CompleteResetPasswordResult;
import com.talbelio.itcher.models.user.DeleteAccountResult;
import com.talbelio.itcher.models.user.ResetPasswordResult;
import com.talbelio.itcher.models.user.UpdatePasswordResult;
import com.talbelio.itcher.models.user.UserDetails;
import com.talbelio.itcher.models.user.UserFeedbackResult;
import com.talbelio.itcher.models.user.UserImageResult;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.responses.SecureToken;
import com.talbelio.itcher.utils.EncryptedPreferences;
import com.talbelio.itcher.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserManager {
    /**
     * The single instance, created only by setOwnUserId and dropped by clearInstance; getInstance
     * throws while it is null.
     */
    private static UserManager instance;
    /**
     * Set once per login; further setOwnUserId calls are ignored until clearInstance puts it back
     * to null.
     */
    private static String ownUserId;
    /**
     * Latest details of the logged-in user, written by fetches, updates and picture changes; null
     * until the first successful fetch or update.
     */
    private static UserDetails ownUserDetails;
    /**
     * Resolved country code; clearInstance does not reset it, so once a lookup has finished it is
     * reused for the rest of the process.
     */
    private static String countryCode;
    /**
     * Callers of awaitOwnUserId that arrived before the id was known; setOwnUserId drains them in
     * order.
     */
    private static Vector<ResultCallback<String>> pendingOwnUserIdCallbacks = new Vector<>();
    /**
     * Details of other users keyed by user id, filled only through getCachedUserDetails; Hashtable
     * accepts no null keys or values.
     */
    private Map<String, UserDetails> userDetailsCache = new Hashtable<>();
    /**
     * Listeners told of changes to the own user's details; once clearState sets this to null,
     * adding, removing and notifying all do nothing.
     */
    private Vector<UserDetailsListener> userDetailsListeners = new Vector<>();

    private UserManager(){

    }

    /**
     * Empties per-instance state as the instance is discarded; network callbacks still running on
     * this instance then skip listener notification.
     */
    private void clearState(){
        userDetailsCache.clear();
        if (userDetailsListeners != null) {
            userDetailsListeners.clear();
            userDetailsListeners = null;
        }
    }

    /**
     * Resets everything tied to the logged-in user so setOwnUserId accepts a new id; queued
     * awaitOwnUserId callbacks are dropped without being called, and the country code stays.
     */
    public static void clearInstance(){
        if (instance != null){
            instance.clearState();
            instance = null;
        }
        ownUserId = null;
        ownUserDetails = null;
        pendingOwnUserIdCallbacks.clear();
    }

    public static UserManager getInstance() {
        if (instance == null){
            throw new IllegalStateException("UserManager has not been initialized. Please call setOwnUserId " +
                    "with the id of the currently logged in user");
        }else {
            return instance;
        }
    }

    public static boolean hasOwnUserDetails(){
        return ownUserDetails != null;
    }

    /**
     * This must be set with the id of the currently logged in user before we use
     * the UserManager
     * @param userId user id of the currently logged in user
     */
    public static void setOwnUserId(String userId){
        // Only the first id after a reset is taken, and the instance is created here, so
        // getInstance works from this point on.
        if (ownUserId == null) {
            ownUserId = userId;
            if (instance == null) {
                instance = new UserManager();
            }

            // Queued callbacks run synchronously on the caller's thread, then the queue is emptied
            // so none runs twice.
            if (pendingOwnUserIdCallbacks.size() > 0){
                for (int i = 0; i < pendingOwnUserIdCallbacks.size(); i++){
                    pendingOwnUserIdCallbacks.get(i).onSuccess(userId);
                }
                pendingOwnUserIdCallbacks.clear();
            }
        }else{
            Log.d("UserManager", "UserManager.ownUserId already set. Clear instance first");
        }
    }

    /**
     * First half of account deletion; completeDeleteAccount sends the same form name together with
     * the email and a verification code.
     */
    public static void deleteAccount(final String userName, final String email, final ResultCallback<DeleteAccountResult> callback){
        ApiClients.getMainApi().deleteAccount("deleteAccount-form", userName, email, new Callback<DeleteAccountResult>() {
            @Override
            public void success(DeleteAccountResult deleteAccountResult, Response response) {
                callback.onSuccess(deleteAccountResult);
            }

            @Override
            public void failure(RetrofitError error) {
                // Network, HTTP status and parsing errors all collapse into onFailure, with no
                // detail passed on; the other wrappers below do the same.
                callback.onFailure();
            }
        });
    }


    /**
     * Starts a password reset; validatePasswordReset then checks the emailed code, and
     * completeResetPassword sends the new password with that code.
     */
    public static void resetPassword(final String userName, String email, final ResultCallback<ResetPasswordResult> callback){
        ApiClients.getPublicApi().resetPassword("new-password-resetPassword-form", userName, email, new Callback<ResetPasswordResult>() {
            @Override
            public void success(ResetPasswordResult resetPasswordResult, Response response) {
                callback.onSuccess(resetPasswordResult);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    public static void validatePasswordReset(String email, String verificationCode, ResultCallback<CompleteResetPasswordResult> callback){
        ApiClients.getPublicApi().validatePasswordReset(email, verificationCode, new Callback<CompleteResetPasswordResult>() {
            @Override
            public void success(CompleteResetPasswordResult completeResetPasswordResult, Response response) {
                callback.onSuccess(completeResetPasswordResult);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Takes the user id as a parameter rather than reading ownUserId, so it works before
     * setOwnUserId; completeVerifyEmail sends the code that follows.
     */
    public static void verifyEmail(String userId, String email, ResultCallback<ChangeEmailResult> callback){
        ApiClients.getPublicApi().verifyEmail(userId, email, new Callback<ChangeEmailResult>() {
            @Override
            public void success(ChangeEmailResult result, Response response) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    public static void completeVerifyEmail(String userId, String verificationCode, ResultCallback<ChangeEmailResult> callback){
        ApiClients.getPublicApi().completeVerifyEmail(userId, verificationCode, new Callback<ChangeEmailResult>() {
            @Override
            public void success(ChangeEmailResult result, Response response) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Always goes to the network and neither reads nor writes the cache; being static, it also
     * works before any instance exists.
     */
    public static void getUserDetails(String userId, ResultCallback<UserDetails> callback){
        fetchUserDetails(userId, callback, null);
    }

    /**
     * ownUserId is read when the request is built, so the request uses whatever id is set at call
     * time.
     */
    private void fetchOwnUserDetails(final ResultCallback<UserDetails> callback){
        ApiClients.getMainApi().getUserDetails(ownUserId, new Callback<UserDetails>() {
            @Override
            public void success(UserDetails userDetails, Response response) {
                ownUserDetails = userDetails;
                // The stored details are updated regardless, but the callback is held back when
                // clearInstance ran while the request was in flight, so it is not told about a
                // user who has logged out.
                if (callback != null && instance != null) {
                    callback.onSuccess(ownUserDetails);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("itcher", "Failed to retrieve user details: " + error.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * With skipCache false and details already stored, the callback runs synchronously before this
     * returns; otherwise it runs later from the network response.
     */
    public void loadOwnUserDetails(boolean skipCache, ResultCallback<UserDetails> callback){
        if (!skipCache && ownUserDetails != null){
            callback.onSuccess(ownUserDetails);
        }else {
            fetchOwnUserDetails(callback);
        }
    }

    public UserDetails getOwnUserDetails(){
        return ownUserDetails;
    }

    /**
     * If the id is known the callback runs at once; otherwise it waits until setOwnUserId supplies
     * the id.
     */
    public static void awaitOwnUserId(ResultCallback<String> callback){
        if (ownUserId != null){
            callback.onSuccess(ownUserId);
        }else{
            pendingOwnUserIdCallbacks.add(callback);
        }
    }

    /**
     * Works in two requests: first a secure token is fetched for the own user, then the merged
     * details are sent with that token to the public API. Stored details change only when the
     * second request succeeds.
     */
    public void updateOwnUserDetails(final Map<String, String> details, final ResultCallback<UserDetails> callback) {

        ApiClients.getMainApi().getSecureToken(ownUserId, new Callback<SecureToken>() {
            @Override
            public void failure(RetrofitError error) {
                Log.d("itcher", "UserManager failed to get secure token: " + error.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void success(SecureToken secureToken, Response response) {
                Callback<UserDetails> c = new Callback<UserDetails>() {
                    @Override
                    public void success(UserDetails userDetails, Response response) {

                        // The server's reply replaces the stored details rather than being merged
                        // with the sent map; the caller hears first, then the listeners.
                        ownUserDetails = userDetails;
                        if (callback != null) {
                            callback.onSuccess(ownUserDetails);
                        }

                        // also notify listeners about the changed details
                        if (userDetailsListeners != null) {
                            for (UserDetailsListener listener : userDetailsListeners) {
                                listener.onUserDetailsChanged(userDetails);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("itcher", "Failed to update user details: " + error.getMessage());
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                };

                // Copying leaves the caller's map untouched; the own user id is always added and
                // overrides any id the caller set. Example: {bio: x} with stored username u is
                // sent as {bio: x, user id: own id, username: u, stkn: token}.
                Map<String, String> fullDetails = new HashMap<>(details);
                fullDetails.put(UserDetails.UserDetailKey.USER_ID.key, ownUserId);
                if (!details.containsKey(UserDetails.UserDetailKey.USERNAME.key)){
                    if (ownUserDetails != null) {
                        fullDetails.put(UserDetails.UserDetailKey.USERNAME.key, ownUserDetails.getUsername());
                    }
                }
                if (ownUserDetails != null) {
                    // The token is attached only when the request is actually sent.
                    fullDetails.put("stkn", secureToken.getToken());
                    ApiClients.getPublicApi().updateUserDetails(fullDetails, c);
                }else{
                    // if ownUserDetails is null, something went wrong. Fetch them again instead.
                    Log.d("UserManager", "updateOwnUserDetails: UserManager.ownUserDetails " +
                            "= null, try to fetch them again");
                    // This path does not send the caller's changes. The fetched details are stored
                    // as ownUserDetails for later updates, and the callback reports failure.
                    fetchOwnUserDetails(null);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }


    /**
     * Example: the first call for id "42" fetches and caches it; a second call with skipCache
     * false answers synchronously from the cache without a request.
     */
    public void getCachedUserDetails(String userId, boolean skipCache, ResultCallback<UserDetails> callback){
        if (skipCache || !userDetailsCache.containsKey(userId)) {
            fetchUserDetails(userId, callback, userDetailsCache);
        }else{
            callback.onSuccess(userDetailsCache.get(userId));
        }
    }

    /**
     * Entries are keyed by the id in the response, not the requested userId, so later cache hits
     * depend on the server echoing the same id. A null cache skips storing entirely, as
     * getUserDetails does.
     */
    private static void fetchUserDetails(String userId, final ResultCallback<UserDetails> callback, final Map<String, UserDetails> cache){
        ApiClients.getMainApi().getUserDetails(userId, new Callback<UserDetails>() {
            @Override
            public void success(UserDetails userDetails, Response response) {

                // Requests made through the static getUserDetails pass no cache and land here with
                // null.
                if (cache != null) {
                    cache.put(userDetails.getUserId(), userDetails);
                }
                if (callback != null) {
                    callback.onSuccess(userDetails);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("itcher", "Failed to retrieve user details: " + error.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }



    /**
     * A listener already registered is not added twice.
     */
    public void addUserDetailsListener(UserDetailsListener listener){
        if (userDetailsListeners != null && !userDetailsListeners.contains(listener)){
            userDetailsListeners.add(listener);
        }
    }

    /**
     * On success the returned URL is written into the stored own details, and listeners hear of it
     * before the caller's callback runs.
     */
    public void updateUserImage(String imageAsBase64, final ResultCallback<UserImageResult> callback){

        ApiClients.getMainApi().updateUserImage(ownUserId, imageAsBase64, new Callback<UserImageResult>() {
            @Override
            public void success(UserImageResult result, Response response) {
                // A reply without an image URL saved no picture.
                if (result.getImageUrl() == null) {
                    callback.onFailure();
                    return;
                }
                ownUserDetails.setUserProfilePicture(result.getImageUrl());
                if (userDetailsListeners != null){
                    for (UserDetailsListener listener : userDetailsListeners){
                        listener.onUserDetailsChanged(ownUserDetails);
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }


    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeUserDetailsListener(UserDetailsListener listener){
        if (userDetailsListeners != null){
            userDetailsListeners.remove(listener);
        }
    }


    /**
     * The old password, new password and repeated new password all go to the server; nothing is
     * compared locally.
     */
    public void updatePassword(String userName, String oldPassword, String newPassword, String repeatPassword, final ResultCallback<UpdatePasswordResult> callback){
        ApiClients.getPublicApi().updatePassword("new-password-updatePassword-form", userName, oldPassword,
                newPassword, repeatPassword, new Callback<UpdatePasswordResult>() {
            @Override
            public void success(UpdatePasswordResult updatePasswordResult, Response response) {
                callback.onSuccess(updatePasswordResult);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * The user id is passed in explicitly instead of being read from ownUserId, so feedback can be
     * sent without an instance.
     */
    public static void sendUserFeedback(String userId, String feedback, String feedbackTypeId, String screenshot, final ResultCallback<UserFeedbackResult> callback){
        // The API takes the feedback type before the feedback, the reverse of this method's
        // parameter order.
        ApiClients.getMainApi().sendUserFeedback(userId, feedbackTypeId, feedback, screenshot, new Callback<UserFeedbackResult>() {
            @Override
            public void success(UserFeedbackResult result, Response response) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }


    /**
     * Unlike sendUserFeedback, this takes no user id and sends a fixed string as the first
     * argument.
     */
    public static void sendContactReport(String feedback, String feedbackTypeId, String screenshot, final ResultCallback<UserFeedbackResult> callback){
        // The API takes the feedback type before the feedback, the reverse of this method's
        // parameter order.
        ApiClients.getMainApi().sendContactReport("6108947", feedbackTypeId, feedback, screenshot, new Callback<UserFeedbackResult>() {
            @Override
            public void success(UserFeedbackResult result, Response response) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Sends the same form name as updatePassword, not the one resetPassword uses.
     */
    public static void completeResetPassword(String email, String newPassword, String verificationCode, final ResultCallback<CompleteResetPasswordResult> callback){
        ApiClients.getPublicApi().completePasswordReset("new-password-updatePassword-form", email, newPassword, verificationCode, new Callback<CompleteResetPasswordResult>() {
            @Override
            public void success(CompleteResetPasswordResult result, Response response) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }


    /**
     * Results are passed through unchanged; an empty search value is sent as is.
     */
    public void searchUsers(String searchValue, final ResultCallback<UserSearchResults> callback){
        ApiClients.getMainApi().postSearchUser(searchValue, new Callback<UserSearchResults>() {
            @Override
            public void success(UserSearchResults userSearchResults, Response response) {
                callback.onSuccess(userSearchResults);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * Second half of account deletion, started by deleteAccount; it changes no local state, so
     * callers reset the session themselves.
     */
    public static void completeDeleteAccount(String email, String verificationCode, final ResultCallback<DeleteAccountResult> callback){
        ApiClients.getMainApi().completeDeleteAccount("deleteAccount-form", email, verificationCode, new Callback<DeleteAccountResult>() {
            @Override
            public void success(DeleteAccountResult result, Response response) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure();
            }
        });
    }

    // returns the stored own user id while none has been set yet
    public static String getStoredOwnUserId(Activity activity){
        // A new EncryptedPreferences reader is built on each call over the "itcher_preferences"
        // file opened with mode 0, which is Context.MODE_PRIVATE.
        EncryptedPreferences enc = new EncryptedPreferences(activity, activity.getSharedPreferences("itcher_preferences", 0));
        return ownUserId == null ? enc.getString("preferences_own_user_id", null) : ownUserId;
    }

    public String getOwnUserId(){
        return ownUserId;
    }

    /**
     * Resolves the country code once: it asks the network first and falls back to the device
     * locale. When a code is cached the listener runs synchronously; otherwise it runs from the
     * fetch callback, and calls made before the first result each start their own fetch.
     */
    public static void getCountryCode(Context context, CountryCodeListener listener){
        if (countryCode == null){

            NetworkUtils.fetchCountryCode(new CountryCodeListener() {
                @Override
                public void onCountryCode(String code) {
                    if (code == null){
                        // From API 24 the locale list replaces the deprecated
                        // Configuration.locale, and index 0 is the primary locale.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
                        } else {
                            countryCode = context.getResources().getConfiguration().locale.getCountry();
                        }
                        // fall back to US if the locale has no country
                        if (countryCode == null || countryCode.isEmpty()) {
                            countryCode = "US";
                        }
                    }else {
                        // A code from the network is stored as received, with no empty check.
                        countryCode = code;
                    }
                    listener.onCountryCode(countryCode);
                }
            });

        } else {
            listener.onCountryCode(countryCode);
        }
    }

    /**
     * Called from network callbacks each time the own user's details or picture change.
     */
    public interface UserDetailsListener{
        void onUserDetailsChanged(UserDetails userDetails);
    }

    public interface CountryCodeListener{
        void onCountryCode(String countryCode);
    }

    /**
     * onFailure carries no reason, so callers cannot tell network errors from server rejections.
     */
    public interface ResultCallback<T>{
        void onSuccess(T result);
        void onFailure();
    }

}
