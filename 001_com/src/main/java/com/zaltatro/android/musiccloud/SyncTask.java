/*
 * Runs one full sync of the cloud file list and reports the result to MusicCloudManager's
 * callbacks and a StatusRecord. The manager's paused flag guards the run: a run that finds it set
 * only notifies stop. Otherwise the run sets the flag, fetches the cloud info and takes one of
 * three paths. It reuses the cached list when version, file count and two preference flags all
 * match, clears the list when the cloud is empty, or fetches every page and updates the database.
 */
package com.zaltatro.android.musiccloud;

import com.zaltatro.android.musiccloud.bean.CloudFilePage;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.procotol.CloudInfoProtocol;
import com.zaltatro.android.musiccloud.procotol.CloudInfoProtocol.CloudInfoResult;
import com.zaltatro.android.musiccloud.procotol.GetFileListProtocol;
import com.zaltatro.android.musiccloud.procotol.GetFileListProtocol.FileListResult;
import com.zaltatro.android.musiccloud.stats.StatusRecord;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;

import java.util.ArrayList;

public class SyncTask implements Runnable {

	private StatusRecord progress;
	/**
	 * Only recorded as the StatusRecord level; page fetching always starts at page 1.
	 */
	private int startPage;

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	@Override
	public void run() {
		if (MusicCloudManager.getInstance().isPaused()) {
			MusicCloudManager.notifyCallbacksStop();
			return;
		}
		progress = new StatusRecord();
		progress.setLevel(startPage);

		// The list version saved by the last sync; CloudQuota.setVersion overwrites it while the
		// fetch below is parsed, so it is read first.
		final int cloudSetting = CommonSettingPrefs.getInstance().getMusicCloudVer();
		MusicCloudManager.getInstance().setPaused(true);
		MusicCloudManager.notifyCallbacksStart();
		progress.start();

		//首先拿到云端文件的总数和设置
		CloudInfoResult cloudInfoResult = new CloudInfoProtocol().fetchCloudInfo();
		// Status 1 means the info request succeeded; any other status takes the failure branch
		// with the returned error code.
		if (cloudInfoResult.status == 1) {
			progress.setCount(cloudInfoResult.info.getSize());
			//云设置和云文件总数都没变化，且都已经关联过云文件，可以直接用缓存
			
			if (cloudInfoResult.info.getVersion() == cloudSetting
					&& cloudInfoResult.info.getSize() == MusicCloudManager.getInstance().getCloudFileCount()
							&& CommonSettingPrefs.getInstance().hasAlbuminfoInMusicCloudDao() 
							&& CommonSettingPrefs.getInstance().hasNewMixIdInMusicCloudDao()) {
				// No page is fetched here; the list is rebuilt with getCloudFileArrayList(true).
				MusicCloudManager.getInstance().setCloudFileArrayList(MusicCloudManager.getInstance().getCloudFileArrayList(true));
				progress.setCached(false);
				progress.setState(1);
				progress.stop();
				MusicCloudManager.notifyCallbacksFinished(true);
				
				MusicCloudManager.getInstance().setPaused(false);
			} else {
				// Same version but fewer cloud files than stored disables uploads, for example
				// version 7 on both sides with 100 cloud files against 120 stored. Any other
				// mismatch enables uploads again.
				if (cloudInfoResult.info.getVersion() == cloudSetting
						&& cloudInfoResult.info.getSize() < MusicCloudManager.getInstance().getCloudFileCount()) {
					MusicCloudManager.getInstance().setUploadDisabled(true);
				} else {
					MusicCloudManager.getInstance().setUploadDisabled(false);
				}
				// 云端总数为 0 ，不进行同步
				if (cloudInfoResult.info.getSize() == 0) {
					// Rows with upload status 3 are deleted and an empty list is set, since there
					// is nothing to fetch.
					MusicCloudDao.deleteByUploadStatus(3);
					CloudFilePage page = new CloudFilePage();
					page.setPageIndex(1);
					
					MusicCloudManager.getInstance().setCloudFileArrayList(page.getFiles());
					progress.setCached(false);
					progress.setState(1);
					progress.stop();
					MusicCloudManager.notifyCallbacksFinished(true);
					
					MusicCloudManager.getInstance().setPaused(false);
				} else {
					// 通过protocol接口获取文件列表 并且 更新数据库
					int pageCount = (int) Math.ceil(cloudInfoResult.info.getSize() / 100.0);
					CloudFilePage page = fetchCloudFiles(cloudInfoResult.info.getVersion(), pageCount);
					if (page.getPageIndex() == 1) {
						// Both flags are set only after a full successful fetch, so the next run
						// can take the cache path if version and count still match.
						CommonSettingPrefs.getInstance().setAlbuminfoInMusicCloudDao(true);
						CommonSettingPrefs.getInstance().setNewMixIdInMusicCloudDao(true);
						// 更新本地数据库
						MusicCloudManager.getInstance().updateCloudFiles(page.getFiles());
						MusicCloudManager.getInstance().setCloudFileArrayList(MusicCloudManager.getInstance().getCloudFileArrayList(true));
						progress.setCached(true);
						progress.setState(1);
						progress.stop();
						MusicCloudManager.notifyCallbacksFinished(true);
					} else {
						progress.setCached(true);
						progress.setState(0);
						// On failure, the page's pageCount field carries the error code, not a
						// page count.
						progress.setErrorCode(page.getPageCount());
						progress.setStatus(2);
						progress.stop();
						
						MusicCloudManager.notifyCallbacksFinished(false);
					}
					
					MusicCloudManager.getInstance().setPaused(false);
				}
			}
		} else {
			progress.setState(0);
			progress.setErrorCode(cloudInfoResult.errorCode);
			progress.setStatus(1);
			progress.stop();

			// Error 30258 only changes the debug message; both cases report failure.
			if (cloudInfoResult.errorCode == 30258) {
			    if (DebugLog.isDebug)
	                DebugLog.log("mcloud_debug", " 云盘慢同步");
			} else {
	            if (DebugLog.isDebug)
	                DebugLog.log("mcloud_debug", "同步失败");
			}
			
			MusicCloudManager.notifyCallbacksFinished(false);
			MusicCloudManager.getInstance().setPaused(false);
		}
		
		// Reached after every branch; only the early paused return skips it.
		MusicCloudManager.getInstance().setBusy(true);
		onSyncFinished();
	}
	
	/**
	 * Page index 1 means every request succeeded and 0 that one failed; requests stop at the
	 * first failure. pageCount is taken again from the first page's total when
	 * that page succeeds.
	 */
	private CloudFilePage fetchCloudFiles(int cloudSetting, int pageCount) {
		CloudFilePage page = new CloudFilePage();
		ArrayList<MusicCloudFile> cloudFiles = new ArrayList<MusicCloudFile>();
		FileListResult fileListResult = new GetFileListProtocol().getFileList(1, 100);//取第一页数据
		if (fileListResult != null && fileListResult.status == 1) {
			pageCount = (int) Math.ceil(fileListResult.info.getSize() / 100.0);
			cloudFiles.addAll(fileListResult.files);
			page.setPageIndex(1);
		} else {
			page.setPageIndex(0);
			if (fileListResult != null)
				page.setPageCount(fileListResult.errorCode);
		}
		
		// Requests pages 2 through pageCount, for example pages 2 and 3 when pageCount is 3. The
		// loop does not run if page 1 failed and stops after the first failed page.
		for (int i = 1; i < pageCount && page.getPageIndex() == 1; i++) {
			fileListResult = new GetFileListProtocol().getFileList(i + 1, 100);
			if (fileListResult != null && fileListResult.status == 1) {
				cloudFiles.addAll(fileListResult.files);
				page.setPageIndex(1);
			} else {
				page.setPageIndex(0);
				if (fileListResult != null)
					page.setPageCount(fileListResult.errorCode);
			}
		}
		
		// Files from pages fetched before a failure are kept, but the caller uses them only when
		// the index is 1.
		page.setFiles(cloudFiles);
		return page;
	}

	private void onSyncFinished() {
	}
}
