package com.zaltatro.android.download;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;

/**
 * Tells the download and local music lists that the songs on the device changed (songs deleted,
 * a scan finished, a USB transfer removed files), so they reload.
 */
public class DownloadUtils {

    public static final String ACTION_DOWNLOAD_LIST_REFRESH = "com.zaltatro.viper.action.download_list_refresh";

    private DownloadUtils() {
    }

    public static void refresh() {
        BroadcastUtils.send(new Intent(ACTION_DOWNLOAD_LIST_REFRESH));
    }

    /** What LostFileFeedbacker.report is handed; it reads nothing of it. */
    public interface DownloadCallback {
    }
}
