package com.zaltatro.android.download;

import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The result of a finished local music scan: how many local songs the store holds afterwards,
 * kept in the settings and reported once per scan.
 */
public class ScanResultReporter {

    private static final String KEY_SONG_COUNT = "scan_result_song_count";
    private static final String KEY_SCAN_TIME = "scan_result_time";

    public static class ScanResult {
        private final int songCount;
        private final long scanTime;

        public ScanResult(int songCount, long scanTime) {
            this.songCount = songCount;
            this.scanTime = scanTime;
        }

        /** A one-line summary: the song count and the time the scan ended. */
        public String getSummary() {
            return "songs=" + songCount + ",time=" + scanTime;
        }
    }

    /** The scan's result from the local store's count; null while the count is not known (-1). */
    public static ScanResult collectResult() {
        int count = LocalMusicManager.getSavedCount();
        if (count < 0) {
            return null;
        }
        return new ScanResult(count, System.currentTimeMillis());
    }

    /** Stores the result as the last scan's; nothing for no result. */
    public static void saveResult(ScanResult result) {
        if (result == null) {
            return;
        }
        CommonSettingPrefs.getInstance().putInt(KEY_SONG_COUNT, result.songCount);
        CommonSettingPrefs.getInstance().putLong(KEY_SCAN_TIME, result.scanTime);
    }

    /** Sends the local-scan trace with the song count; nothing for no result. */
    public static void reportResult(ScanResult result) {
        if (result == null) {
            return;
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(),
                EasyTraceIds.LOCAL_SCAN_SONG).setParam(result.songCount));
    }
}
