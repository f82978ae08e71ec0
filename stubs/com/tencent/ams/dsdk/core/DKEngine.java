// Stand-in for the DK dynamic ad engine (com.tencent.ams.dsdk), which no registry serves: only the members this app calls. It creates no engine and serves no ad.
package com.tencent.ams.dsdk.core;

import com.tencent.ams.dsdk.utils.DLog;
import com.tencent.mtt.hippy.common.HippyMap;

/**
 * A dynamic ad engine. No JS runs here, so an event reaches no page: it is logged as not sent.
 */
public class DKEngine {
	private static final String TAG = "DKEngine";

	public void sendEvent(String eventName, HippyMap params) {
		DLog.i(TAG, "sendEvent, engine not ready, not sent: " + eventName);
	}
}
