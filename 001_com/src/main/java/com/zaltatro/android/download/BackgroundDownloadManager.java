package com.zaltatro.android.download;

import com.zaltatro.android.app.WifiDownloadChecker;
import com.zaltatro.common.utils.DebugLog;

/**
 * Resumes the pending download tasks in the background. The pass itself is
 * WifiDownloadChecker (fee lookup, direct downloads, unpaid tasks to batch purchase); this keeps
 * the one checker of the process and runs it off the calling thread.
 */
public class BackgroundDownloadManager {

    private static volatile BackgroundDownloadManager instance;

    private final WifiDownloadChecker checker = new WifiDownloadChecker();

    public static BackgroundDownloadManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundDownloadManager.class) {
                if (instance == null) {
                    instance = new BackgroundDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs one resume pass on a background thread. On the first pass of a launch the checker's
     * version/config switch decides whether pending downloads resume at all.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (checker.isFirstCheck() && !checker.checkDownloadSwitch()) {
                        return;
                    }
                    checker.checkAndDownload();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }, "BackgroundDownload").start();
    }

    /**
     * Whether tasks that need no fee lookup may start without one: false when the sender says
     * nothing can be downloaded.
     */
    public void setEnabled(boolean enabled) {
        checker.setWifiReady(enabled);
    }
}
