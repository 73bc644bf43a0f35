package com.talbelio.itcher.managers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talbelio.itcher.R;
import com.talbelio.itcher.network.ApiClients;
import com.talbelio.itcher.network.responses.ResResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackingManager {
	private static TrackingManager instance;

	private FirebaseAnalytics analytics;


	/**
	 * Analytics collection is off when ga_dryRun is true. Outside test mode the user id comes from
	 * UserManager, so it must be set up first.
	 */
	private TrackingManager (Context context, boolean testMode) {
		analytics = FirebaseAnalytics.getInstance(context);
		analytics.setAnalyticsCollectionEnabled(!context.getResources().getBoolean(R.bool.ga_dryRun));
		analytics.setSessionTimeoutDuration(context.getResources().getInteger(R.integer.ga_sessionTimeout));
		analytics.setUserId(testMode ? "6108947" : UserManager.getInstance().getOwnUserId());
	}

	/**
	 * Calling init again replaces the instance with a new one.
	 */
	public static void init (Context context) {
		instance = new TrackingManager(context, false);
	}

	public static void init (Context context, boolean testMode) {
		instance = new TrackingManager(context, testMode);
	}

	/**
	 * Throws until init has run at least once.
	 */
	public static TrackingManager getInstance () {
		if (instance == null) {
			throw new IllegalStateException("TrackingManager has not been initialized. Please call init with appropriate parameters");
		} else {
			return instance;
		}
	}

	/**
	 * Logs the current title of the NavigationManager's top screen
	 * as the current screen in Analytics
	 */
	public void trackCurrentScreen () {
		trackScreen(null);
	}

	/**
	 * Logs the current title of the NavigationManager's top screen
	 * as the current screen in Analytics
	 * @param suffix A String to append to the screen's name
	 */
	public void trackScreen (String suffix) {
		// With suffix "Likes" and title "Feed", the screen is logged as "Feed - Likes". A null
		// title logs nothing, whatever the suffix.
		String currScreen = NavigationManager.getInstance().getCurrentTitle();

		if (currScreen != null) {
			if (suffix != null) {
				currScreen = currScreen + " - " + suffix;
			}

			analytics.setCurrentScreen(NavigationManager.getInstance().getActivity(), currScreen, null);
		} else {
			Log.d("TrackingManager", "Skipped setting tracker screen name: current screen name is null");
		}
	}

	/**
	 * A general Analytics event log method
	 * @param name A String that represents the name of the event
	 * @param action A String that represents the kind of action for the event
	 */
	public void logEvent (String name, String action) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		analytics.logEvent(name, bundle);
	}

	/**
	 * A general Analytics event log method
	 * @param name A String that represents the name of the event
	 * @param action A String that represents the kind of action for the event
	 * @param label A String that represents a label for the event
	 */
	public void logEvent (String name, String action, String label) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("label", label);
		analytics.logEvent(name, bundle);
	}

	public void logScreen (String screen) {
	}

	/**
	 * Sends no comment.
	 */
	public void trackEngagement (String action, int postId, int relatedUserId) {
		trackEngagement(action, postId, relatedUserId, null);
	}

	/**
	 * Runs asynchronously. A failed request is only logged and never retried, and nothing is sent
	 * without a logged-in user.
	 */
	public void trackEngagement (String action, int postId, int relatedUserId, String comment) {
		try {
			if (UserManager.hasOwnUserDetails()) {
				ApiClients.getMainApi().postTrackEngagement(UserManager.getInstance().getOwnUserId(), postId, action, relatedUserId, comment, new Callback<ResResult>() {
					@Override
					public void success(ResResult result, Response response) {
					}

					@Override
					public void failure(RetrofitError error) {
						Log.d("TrackingManager", "Failed tracking engagement: Retrofit error\n" + error);
					}
				});
			} else {
				Log.d("TrackingManager", "Skipped tracking engagement: no logged in user");
			}
		}
		catch(IllegalStateException e1) {
			Log.d("TrackingManager", "Some of the required managers were not initialized, skipped tracking engagement");
		}
	}
}
