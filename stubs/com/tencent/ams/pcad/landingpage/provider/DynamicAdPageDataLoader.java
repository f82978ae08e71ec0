// Stand-in for the dynamic landing-page ad SDK (com.tencent.ams.pcad.landingpage), which no registry serves: only the members this app calls. It creates no ad.
package com.tencent.ams.pcad.landingpage.provider;

/**
 * The host's cache of landing-page data files.
 */
public interface DynamicAdPageDataLoader {
	boolean checkPageData(String adId, String pageId, String productId, String channelId);

	/**
	 * The path of the cached page-data file.
	 */
	String getPageData(String adId, String pageId, String productId, String channelId);
}
