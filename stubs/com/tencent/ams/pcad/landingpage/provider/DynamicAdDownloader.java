// Stand-in for the dynamic landing-page ad SDK (com.tencent.ams.pcad.landingpage), which no registry serves: only the members this app calls. It creates no ad.
package com.tencent.ams.pcad.landingpage.provider;

import com.tencent.mtt.hippy.common.HippyMap;

/**
 * The host's app downloader, which a landing page drives.
 */
public interface DynamicAdDownloader {
	void registerDownloadListener(DownloadInfo downloadInfo, DownloadListener listener);

	void unRegisterDownloadListener();

	void download(DownloadInfo downloadInfo);

	void pause(DownloadInfo downloadInfo);

	void install(DownloadInfo downloadInfo);

	void launch(DownloadInfo downloadInfo);

	ProgressInfo check(DownloadInfo downloadInfo);

	interface DownloadInfo {
		HippyMap getAppData();

		HippyMap getReportData();

		HippyMap getDownloadConfig();
	}

	interface DownloadListener {
		void onDownloadChanged(ProgressInfo progressInfo);
	}

	interface ProgressInfo {
		String getPackageName();

		int getStatus();

		int getProgress();
	}
}
