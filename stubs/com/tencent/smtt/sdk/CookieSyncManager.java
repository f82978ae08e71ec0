// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * The platform cookie store syncs itself; this only holds the one instance that callers create.
 */
public class CookieSyncManager {
	private static CookieSyncManager sInstance;

	private CookieSyncManager() {
	}

	public static synchronized CookieSyncManager createInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CookieSyncManager();
		}
		return sInstance;
	}
}
