/*
 * Gives callers a static resume hook and an instance check-update entry point that they can call
 * unconditionally; each only writes a debug line when logging is on.
 */
package com.zaltatro.android.specialchannel;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.setting.util.UpdateCheckListener;
import com.zaltatro.common.utils.DebugLog;

/**
 * Only logs the calls; no update check is performed.
 */
public class YYBUpdaterDelegate {

	public static void onTMSelfUpdateSDKResume(Context context) {
		if (DebugLog.enabled)
			DebugLog.debug("YYBUpdaterDelegate", "onTMSelfUpdateSDKResume");

	}
	
	/**
	 * No argument is read and the callback is never invoked, so callers must not wait for it.
	 */
	public void startCheckUpdate(Activity activity, String pkg, String name, UpdateCheckListener callback, boolean isChinaChanal) {
		if (DebugLog.enabled)
			DebugLog.debug("YYBUpdaterDelegate", "startCheckUpdate");
	}
    

}
