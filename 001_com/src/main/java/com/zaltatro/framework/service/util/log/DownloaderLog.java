package com.zaltatro.framework.service.util.log;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.filemanager.downloadengine.DownloadLog;
import com.zaltatro.common.utils.DebugLog;

/**
 * The download engine's log: init hands DownloadLog a logger that writes its lines to this
 * process's download log file (prefix + day), and to logcat while DebugLog is enabled.
 */
public class DownloaderLog implements DownloadLog.Logger2 {

    private static final String TAG = "DownloadEngine";

    private final LogFile file;

    private DownloaderLog(String prefix) {
        this.file = new LogFile(prefix);
    }

    public static void init(Context context, String filePrefix) {
        DownloadLog.setLogger(new DownloaderLog(filePrefix));
    }

    private void write(int priority, String tag, String message) {
        if (DebugLog.enabled) {
            Log.println(priority, tag, String.valueOf(message));
        }
        file.write(priority, tag, message);
    }

    @Override
    public void debug(String message) {
        write(Log.DEBUG, TAG, message);
    }

    @Override
    public void debugWithTag(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    @Override
    public void info(String message) {
        write(Log.INFO, TAG, message);
    }

    @Override
    public void infoWithTag(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    @Override
    public void warn(String message) {
        write(Log.WARN, TAG, message);
    }

    @Override
    public void debugThrowable(Throwable t) {
        write(Log.DEBUG, TAG, Log.getStackTraceString(t));
    }

    @Override
    public void infoThrowable(Throwable t) {
        write(Log.INFO, TAG, Log.getStackTraceString(t));
    }

    @Override
    public void warnThrowable(Throwable t) {
        write(Log.WARN, TAG, Log.getStackTraceString(t));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
