// Stand-in for the DK dynamic ad engine (com.tencent.ams.dsdk), which no registry serves: only the members this app calls. It creates no engine and serves no ad.
package com.tencent.ams.dsdk.utils;

import android.util.Log;

/**
 * The engine's log, written to the Android log.
 */
public class DLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
