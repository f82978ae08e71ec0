// Stand-in for the dynamic landing-page ad SDK (com.tencent.ams.pcad.landingpage), which no registry serves: only the members this app calls. It creates no ad.
package com.tencent.ams.pcad.landingpage;

import com.tencent.ams.pcad.landingpage.provider.DynamicAdDownloader;
import com.tencent.ams.pcad.landingpage.provider.DynamicAdPageDataLoader;

/**
 * The SDK's settings. The app registers no app downloader and no page-data cache, so both are absent.
 */
public class DynamicAdConfig {
	private static final DynamicAdConfig INSTANCE = new DynamicAdConfig();

	private DynamicAdDownloader mDownloader;
	private DynamicAdPageDataLoader mPageDataLoader;

	public static DynamicAdConfig getInstance() {
		return INSTANCE;
	}

	public DynamicAdDownloader getDownloader() {
		return mDownloader;
	}

	public DynamicAdPageDataLoader getPageDataLoader() {
		return mPageDataLoader;
	}
}
