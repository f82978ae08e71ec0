// Stand-in for the Tencent Tinker SDK, which no registry serves: only the members this app calls.
package com.tencent.tinker.lib.tinker;

import android.content.Context;
import android.util.Log;

import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * Installs the patch state for the application. This stand-in merges no patch: a received
 * patch is left where it is and only logged.
 */
public class TinkerInstaller {
	private static final String TAG = "TinkerInstaller";

	public static Tinker install(ApplicationLike applicationLike) {
		return Tinker.with(applicationLike.getApplication());
	}

	public static void onReceiveUpgradePatch(Context context, String patchLocation) {
		Log.i(TAG, "patch not applied by the stand-in: " + patchLocation);
	}
}
