// Stand-in for the Vivo push SDK, which no registry serves: only the members this app calls. The Vivo push service is not on this host, so nothing registers.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

/**
 * Receives what Vivo push delivers; it sends nothing on this host.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
	}

	public void onReceiveRegId(Context context, String regId) {
	}
}
