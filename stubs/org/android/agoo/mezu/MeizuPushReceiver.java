// Stand-in for the Meizu channel of the Umeng/Agoo push SDK, which no registry serves: only what this app uses. Meizu push sends nothing on this host.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
