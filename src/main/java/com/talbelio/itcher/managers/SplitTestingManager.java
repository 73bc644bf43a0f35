/*
 * Loads remote config values for split tests and tells registered callers when a fetch finishes.
 * Callers register through addListener, which builds the single instance on first use (its
 * constructor starts a fetch) or starts a fresh fetch otherwise; each fetch completion notifies
 * the listeners waiting at that moment and then drops them.
 */
package com.talbelio.itcher.managers;

import android.content.Context;
import android.util.Log;

import com.talbelio.itcher.R;

import java.util.Vector;

public class SplitTestingManager {
	public static interface FetchListener {
		void onFetchComplete(boolean success);
	}

	private static SplitTestingManager instance;
	private static Vector<FetchListener> listeners = new Vector<>();
	private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
	private boolean fetched;


	private SplitTestingManager (Context context) {
		boolean developerMode = context.getResources().getBoolean(R.bool.firebase_remote_config_developer_mode);
		remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

		com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder updateSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder();
		updateSettings.setDeveloperModeEnabled(developerMode);
		remoteConfig.setConfigSettings(updateSettings.build());

		remoteConfig.setDefaults(R.xml.remote_config_defaults);
		fetchConfig();
	}

	/**
	 * Fetches the remote config and notifies every waiting listener once, then clears the listeners
	 */
	private void fetchConfig () {
		// Reset so that a failed fetch after an earlier successful one reports false instead of
		// the stale true.
		fetched = false;
		com.google.android.gms.tasks.Task<Void> task = remoteConfig.fetch();
		task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
			@Override
			public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
				if (task.isSuccessful()) {
					fetched = true;
					remoteConfig.activateFetched();
				} else {
					Log.d("SplitTestingManager", "Failed to fetch remote config, will be using default values");
				}

				if (listeners.size() > 0) {
					// Captured before callbacks run, since a listener calling addListener again
					// triggers fetchConfig, which resets fetched.
					boolean success = fetched;
					Vector<FetchListener> waiting = new Vector<>(listeners);
					listeners.clear();

					for (int i = 0; i < waiting.size(); i++) {
						waiting.get(i).onFetchComplete(success);
					}
				}
			}
		});
	}


	public static void addListener (Context context, FetchListener listener) {
		// A listener already waiting is ignored and starts no new fetch.
		if (!listeners.contains(listener)) {
			listeners.add(listener);

			if (instance == null) {
				instance = new SplitTestingManager(context);
			} else {
				instance.fetchConfig();
			}
		}
	}
}
