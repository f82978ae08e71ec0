/*
 * Wraps one keyword-specific ResourceDownloadTask drawn from a single KeyedDownloadManager that
 * all instances share. The shared manager is set up on first construction with a fixed priority
 * and a network-type source read from configuration. Each instance forwards its suspend, ready and
 * download calls to its own task.
 */
package com.zaltatro.framework.avatar.download.storage;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.filemanager.download.KeyedDownloadManager;
import com.zaltatro.common.filemanager.download.ResourceDownloadTask;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;

/**
 * 全屏写真下载队列
 * <p/>
 * 
 */
public class AvatarDownloadQueue {
	/**
	 * Created on the first construction with priority 6 and sharedCallback; later instances reuse
	 * it without reconfiguring.
	 */
	private static KeyedDownloadManager sharedQueue = null;
	private static KeyedDownloadManager.NetworkTypeSource sharedCallback = new KeyedDownloadManager.NetworkTypeSource() {
		@Override
		public int getNetworkType() {
			// The value comes from configuration each time it is asked, not cached here.
			return ConfigManager2.getInstance().getInt(
					ListenConfigKeys.listenSampleparam720pP2pDownload);
		}
	};

	private ResourceDownloadTask queue;

	public AvatarDownloadQueue(String keyword) {
		if (sharedQueue == null) {
			sharedQueue = KeyedDownloadManager
					.getInstance("FullScreenAvatarQueue");
			sharedQueue.setTaskPriority(6);
			sharedQueue.setResourceTask(sharedCallback);
		}
		queue = sharedQueue.createTask(keyword);
		// Every new task gets cancelTask called right after creation, before any download is
		// requested.
		queue.cancelTask();
	}

	public void setSuspended(boolean suspended) {
		queue.setWifiOnly(suspended);
	}

	public boolean isReady() {
		return queue.deleteDownload();
	}

	/**
	 * Returns -1 without calling download when canDownload is false; otherwise returns the task's
	 * own result and logs it. dir must be non-null.
	 */
	public int downloadAvatar(String url, String md5, boolean needFile,
			File dir) {
		boolean canDownload = queue.canDownload();
		if (canDownload) {
			int result = queue.download(url, md5, needFile, dir.getPath(), "");
			DebugLog.log(ResourceDownloadTask.TAG, "down avatar " + url
					+ " result:" + result);
			return result;
		}

		return -1;
	}
}
