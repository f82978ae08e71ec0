// Stand-in for the Xiaomi MiPush SDK, which no registry serves: only the members this app calls. The MiPush service is not on this host, so nothing registers.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The MiPush connection service; it holds no connection here.
 */
public class XMPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
