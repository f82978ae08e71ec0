// Stand-in for the Huawei HMS push SDK and AppGallery Connect, which no registry here serves: only the members this app calls. HMS Core is not on this host, so nothing registers.
package com.huawei.hms.utils;

import android.content.Context;

/**
 * Finds the installed HMS Core package.
 */
public class HMSPackageManager {
	private static HMSPackageManager sInstance;

	private HMSPackageManager() {
	}

	public static synchronized HMSPackageManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HMSPackageManager();
		}
		return sInstance;
	}
}
