// Stand-in for the dynamic landing-page ad SDK (com.tencent.ams.pcad.landingpage), which no registry serves: only the members this app calls. It creates no ad.
package com.tencent.ams.pcad.landingpage;

/**
 * The order data of a landing-page ad.
 */
public class DynamicAdData {
	public String adId;
	public String pageId;
	public String productId;
	public String channelId;
	public String clickId;
	public String destLink;
}
