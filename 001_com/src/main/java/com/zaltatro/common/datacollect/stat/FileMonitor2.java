package com.zaltatro.common.datacollect.stat;

import android.os.FileObserver;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.FileOperateEvent;

/**
 * Watches the default download folder and hands each file deleted there to this process's
 * collector as a file event. One watcher per process, started on the first call.
 */
public class FileMonitor2 {
    private static FileObserver observer;

    public static synchronized void start() {
        if (observer != null) {
            return;
        }
        final String dir = CommonConstants.DEFAULT_DOWNLOAD_DIR;
        observer = new FileObserver(dir, FileObserver.DELETE | FileObserver.MOVED_FROM) {
            @Override
            public void onEvent(int event, String path) {
                if (path == null) {
                    return;
                }
                FileOperateEvent fileEvent = FileOperateEvent.ofFile(dir + path);
                if (KGCommonApplication.isForeProcess()) {
                    DataCollector.getForeCollector().onFileEvent(fileEvent);
                } else {
                    DataCollector.getSupportCollector().onFileEvent(fileEvent);
                }
            }
        };
        observer.startWatching();
    }
}
