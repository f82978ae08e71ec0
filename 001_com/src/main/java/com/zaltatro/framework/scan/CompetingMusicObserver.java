/*
 * Watches a single folder for files that are created, moved in or closed after writing, keeps only
 * audio paths, and hands each full path to the listener. Any exception while checking or reporting
 * is caught and logged.
 */
package com.zaltatro.framework.scan;

import android.os.FileObserver;

import com.zaltatro.common.utils.DebugLog;

public class CompetingMusicObserver extends FileObserver {
	// 监控的文件夹路径
	String folderPath;
	ScanListener callback;
	@Override
	public void stopWatching() {
		super.stopWatching();
	}
	interface ScanListener{
	    void onFileDetected(String path);
    }
	public CompetingMusicObserver(String path, ScanListener listener) {
		// 监听文件的写入完成、创建、移入事件
		super(path, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.CREATE);
		this.folderPath = path;
        this.callback = listener;
	}

	@Override
	public void onEvent(int event, String path) {
		// FileObserver passes a null path for events on the watched folder itself.
		if (path == null) {
			return;
		}
		if (DebugLog.DEBUG) {
			DebugLog.e("CompetingMusicObserver", "event:--" + event + "path:" + path);
		}
		try {
			// 如果不是有效的路径则返回
			if (!FileTypeUtils.isAudioPath(path)){
				return;
			}
			if (FileObserver.CLOSE_WRITE == event
					|| FileObserver.CREATE == event || FileObserver.MOVED_TO == event) {
				// The name is appended directly to folderPath, so the folder path must end with a
				// separator, e.g. "/music/" + "a.mp3".
				String fullPath = folderPath + path;
				if (DebugLog.DEBUG) {
					DebugLog.e("CompetingMusicObserver", "监听到扫描文件:" + fullPath);
				}
                if(callback!=null){
                    callback.onFileDetected(fullPath);
                }
			}
		} catch (Exception e) {

			e.printStackTrace();
			if (DebugLog.DEBUG) {
				DebugLog.e("CompetingMusicObserver","实时扫描文件出错");
			}
		}

	}

}
