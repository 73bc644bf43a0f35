/*
 * Handles the install referrer broadcast. It reads the referrer extra, asks DeepLinkResolver for a
 * deep-link URL and, if one comes back, starts DeepLinkDispatchActivity with that URL. It then
 * passes the same intent to the Google Analytics CampaignTrackingReceiver so campaign tracking
 * still receives it.
 */
package com.talbelio.itcher.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.talbelio.itcher.activities.DeepLinkDispatchActivity;

public class InstallationParamsReceiver extends BroadcastReceiver {
  /**
   * This field is static and shared across the process. It never holds null, because a missing
   * extra falls back to the empty string.
   */
  private static String referrer = "";

  @Override
  public void onReceive(Context context, Intent intent) {
    // reset the stored referrer for each received broadcast
    referrer = "";

    Bundle extras = intent.getExtras();
    if (extras != null) {
      referrer = extras.getString("referrer", "");
    }

      String url = DeepLinkResolver.resolveReferrer(referrer);
      if (url != null)
      {
          Intent linkIntent = new Intent(context, DeepLinkDispatchActivity.class);
          linkIntent.setData(Uri.parse(url));
          // A receiver's context is not an activity, so an activity can only be started from here
          // with FLAG_ACTIVITY_NEW_TASK.
          linkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(linkIntent);
      }

    Log.d("InstallationParamsRcvr", "Referrer is: " + referrer);
    // now let the analytics campaign receiver handle the broadcast
    new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);
  }
}
