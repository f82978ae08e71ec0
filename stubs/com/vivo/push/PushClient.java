// Stand-in for the Vivo push SDK, which no registry serves: only the members this app calls. The Vivo push service is not on this host, so nothing registers.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

/**
 * The Vivo push client. The device's push service is absent here: push is not supported, turning
 * it on changes nothing and there is no registration id.
 */
public class PushClient {
	private static PushClient sInstance;

	private PushClient() {
	}

	public static synchronized PushClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushClient();
		}
		return sInstance;
	}

	public void initialize() throws VivoPushException {
	}

	public boolean isSupport() {
		return false;
	}

	public void turnOnPush(IPushActionListener listener) {
	}

	public String getRegId() {
		return null;
	}
}
