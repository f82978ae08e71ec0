// Stand-in for the Xiaomi MiPush SDK, which no registry serves: only the members this app calls. The MiPush service is not on this host, so nothing registers.
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the MiPush connection about network changes; there is no connection here to tell.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
