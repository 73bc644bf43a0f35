package com.talbelio.itcher.network.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class ItcherGcmIstanceIdListenerService extends InstanceIDListenerService {

	/**
	 * Called when the InstanceID token is updated, including when it is
	 * initially generated. Starts the registration service to fetch it.
	 */
	@Override
	public void onTokenRefresh() {
		// Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
		final Intent intent = new Intent(this, RegistrationIntentService.class);
		// The token can change at any time, so registration is rerun to resend it and resubscribe
		// to the topics.
		startService(intent);

	}
}
