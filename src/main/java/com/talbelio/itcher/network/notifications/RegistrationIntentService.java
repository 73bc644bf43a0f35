/*
 * Fetches a push registration token on the service's worker thread, reports it to the backend as
 * the user's device id, subscribes it to pub/sub topics, records the outcome in default shared
 * preferences and announces completion by local broadcast. onHandleIntent runs these steps in
 * order. registerDeviceToken only starts a chain of asynchronous callbacks, so the
 * "sentTokenToServer" flag reflects the token fetch and topic subscription, not whether the
 * backend update succeeded. The "registrationComplete" broadcast is sent on both success and
 * failure.
 */
package com.talbelio.itcher.network.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.talbelio.itcher.R;
import com.talbelio.itcher.managers.UserManager;
import com.talbelio.itcher.models.user.UserDetails;

import java.io.IOException;
import java.util.HashMap;

public class RegistrationIntentService extends IntentService {

	/**
	 * Each entry is prefixed with "/topics/" in subscribeToTopics.
	 */
	private static final String[] TOPICS = {"global"};

	public RegistrationIntentService() {
		super("RegIntentService");
	}

	/**
	 * Chains three callbacks: wait for the own user id, load the own user details, then send
	 * device type "1" together with the token. A failure at any stage is only logged, and nothing
	 * retries.
	 */
	private void registerDeviceToken(String token) {
		UserManager.awaitOwnUserId(new UserManager.ResultCallback<String>() {
			@Override
			public void onSuccess(String data) {
				final HashMap<String, String> deviceTypeMap = new HashMap<>();
				deviceTypeMap.put(UserDetails.UserDetailKey.DEVICE_TYPE.key, "1");
				deviceTypeMap.put(UserDetails.UserDetailKey.DEVICE_ID.key, token);

				UserManager.getInstance().loadOwnUserDetails(true, new UserManager.ResultCallback<UserDetails>() {
					@Override
					public void onSuccess(UserDetails data) {
						// An IllegalStateException thrown while issuing the update is logged and
						// swallowed, so the chain ends quietly.
						try {
							UserManager.getInstance().updateOwnUserDetails(deviceTypeMap, new UserManager.ResultCallback<UserDetails>() {
								@Override
								public void onSuccess(UserDetails data) {
									Log.d("RegIntentService", "GCM update device type and id succeeded");
								}

								@Override
								public void onFailure() {
									Log.d("RegIntentService", "GCM update device type and id failed");
								}
							});
						} catch (IllegalStateException e) {

							Log.d("RegIntentService", "UserManager.getInstance().getOwnUserDetails: successful but the UserManager instance was NULL on callback");
						}
					}

					@Override
					public void onFailure() {
						Log.d("RegIntentService", "Failed to retrieve own user details");
					}
				});
			}

			@Override
			public void onFailure() {
				Log.d("RegIntentService", "onSetUserIdCallback error");
			}
		});
	}

	/**
	 * Each subscribe call is a blocking network request. An IOException propagates to
	 * onHandleIntent, which then stores the flag as false; a failing topic stops any later ones
	 * from being subscribed.
	 */
	private void subscribeToTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(this);

		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			// Blocking call, which is acceptable here because onHandleIntent runs off the main
			// thread.
			String token = instanceID.getToken(getString(R.string.itcher_gcm_sender_id), "GCM", null);

			Log.i("RegIntentService", "GCM Registration Token received");

			// Send the token to the server as the device id
			registerDeviceToken(token);

			// Subscribe to the topics in the TOPICS array
			subscribeToTopics(token);

			// Remember whether the generated token has been sent to the server.
			sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
		} catch (Exception e) {
			Log.d("RegIntentService", "Failed to complete token refresh", e);
			// Any exception, including a failed topic subscription after the token was obtained,
			// records the token as not sent.
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}
		// Notify that registration has completed.
		Intent registrationComplete = new Intent("registrationComplete");
		// Sent after the try block, so listeners hear of completion whether or not it succeeded.
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
