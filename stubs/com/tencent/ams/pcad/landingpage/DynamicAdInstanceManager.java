// Stand-in for the dynamic landing-page ad SDK (com.tencent.ams.pcad.landingpage), which no registry serves: only the members this app calls. It creates no ad.
package com.tencent.ams.pcad.landingpage;

/**
 * Finds the ad shown by a Hippy engine. This stand-in creates no ad, so no engine has one.
 */
public class DynamicAdInstanceManager {
	public static DynamicAd getInstance(int engineId) {
		return null;
	}
}
