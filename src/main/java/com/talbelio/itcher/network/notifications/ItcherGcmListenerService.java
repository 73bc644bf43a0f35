/*
 * Turns incoming push messages into one visible system notification. onMessageReceived reads five
 * string fields from the message bundle and passes them to showNotification only when both title
 * and message are present. showNotification chooses the activity to open: the deep-link dispatcher
 * when a non-empty URL is given, otherwise the splash screen. It wraps that activity in a one-shot
 * pending intent carrying a tracking extra, fills a custom layout, makes sure the notification
 * channel exists on Android O and later, and posts the result under a fixed id.
 */
package com.talbelio.itcher.network.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GcmListenerService;
import com.talbelio.itcher.R;
import com.talbelio.itcher.activities.DeepLinkDispatchActivity;
import com.talbelio.itcher.activities.SplashActivity;

public class ItcherGcmListenerService extends GcmListenerService {

	/**
	 * Registers the channel whose id the builder in showNotification uses. It returns false on
	 * versions below O or when no manager is available, and the caller ignores that result.
	 * Calling it before every notification does not duplicate the channel, because creating a
	 * channel with an existing id leaves that channel in place.
	 */
	private boolean createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.app_notification_channel_name);
			String description = getString(R.string.app_notification_channel_description);
			NotificationChannel mChannel = new NotificationChannel("itcher_push_notification_generic", name, NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setDescription(description);
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(mChannel);
				return true;
			}
		}
		return false;
	}

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		final String title = data.getString("title");
		final String message = data.getString("message");
		final String url = data.getString("deep_link_url");
		final String notificationTypeName = data.getString("push_notification_type_name");
		final String notificationId = data.getString("push_notification_id");

		Log.d("ItcherGcmListener", "From: " + from + " | Title: " + title + " | Message: " + message + " | URL: " + url + " | Id: " + notificationId + " | Type: " + notificationTypeName);

		// A message lacking either a title or a body is only logged, and no notification is shown.
		if (title != null && message != null) {
			showNotification(title, message, url, notificationId, notificationTypeName);
		}
	}

	private void showNotification(String title, String message, String url, String notificationId, String notificationTypeName) {

		Intent intent;
		// An empty string counts as no URL, so only a non-empty URL goes to the deep-link
		// activity; the notification id extra is attached only on that path.
		if (url != null && url.length() > 0){
			intent = new Intent(this, DeepLinkDispatchActivity.class);
			intent.setData(Uri.parse(url));

			if (notificationId != null) {
				intent.putExtra("push_notification_id", notificationId);
			}
		}
		else {
			intent = new Intent(this, SplashActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extra is a three-element array of category, action and label; the label is null when
		// the message carried no type name.
		intent.putExtra("TrackingManager", new String[]{
				"Push notifications", // Category
				"Open", // Action
				notificationTypeName // Label
		});

		// With request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites the extras
		// of the pending intent still held by the previous one for the same activity;
		// FLAG_ONE_SHOT lets it be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		// Create the custom notification
		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
		remoteView.setImageViewResource(R.id.image, R.drawable.large_icon_notification);
		remoteView.setTextViewText(R.id.title, title);
		remoteView.setTextViewText(R.id.text, message);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Must run before notify, because on Android O and later a notification posted to a
		// channel id that does not exist is not shown.
		createNotificationChannel();
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "itcher_push_notification_generic");
		notificationBuilder.setSmallIcon(R.drawable.icon_notification);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setSound(defaultSoundUri);
		notificationBuilder.setContentIntent(pendingIntent);
		// One RemoteViews instance backs the collapsed, expanded and heads-up layouts, so all
		// three show the same icon, title and message.
		notificationBuilder.setCustomContentView(remoteView);
		notificationBuilder.setCustomBigContentView(remoteView);
		notificationBuilder.setCustomHeadsUpContentView(remoteView);
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		notificationBuilder.setStyle(bigTextStyle);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// A constant id makes each new push replace the notification already shown instead of
		// stacking a second one.
		int notificationID = 0;

		if (notificationManager != null) {
			notificationManager.notify(notificationID /* ID of notification */, notificationBuilder.build());
		}
	}
}
