// Stand-in for the Huawei HMS push SDK and AppGallery Connect, which no registry here serves: only the members this app calls. HMS Core is not on this host, so nothing registers.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that HMS hands new tokens and messages to; nothing calls it on this host.
 */
public class HmsMessageService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}
}
