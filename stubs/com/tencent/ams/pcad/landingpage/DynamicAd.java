// Stand-in for the dynamic landing-page ad SDK (com.tencent.ams.pcad.landingpage), which no registry serves: only the members this app calls. It creates no ad.
package com.tencent.ams.pcad.landingpage;

import android.app.Activity;

import com.tencent.ams.pcad.landingpage.performance.Performance;
import com.tencent.mtt.hippy.common.HippyMap;

/**
 * One dynamic landing-page ad shown by a Hippy engine. This stand-in never creates one.
 */
public interface DynamicAd {
	DynamicAdData getDynamicAdData();

	Activity getCurrentActivity();

	void changeTitle(String title);

	void downgrade(int errorCode);

	void dispatchAppStatusUpdateEvent(HippyMap appStatus);

	HippyMap getPerformance();

	Performance getPerformanceInstance();
}
