package com.zaltatro.android.download.record;

import com.zaltatro.framework.database.KGStatisticalDownloadDao;

/**
 * Keeps the statistics record of a download that finished at once (a file already on the device),
 * which DownloadStatisticsListener never hears of: one record per key, as that listener keeps.
 */
public class DownloadRecordHelper {

    private DownloadRecordHelper() {
    }

    public static void record(String fileKey) {
        if (fileKey == null) {
            return;
        }
        try {
            if (!KGStatisticalDownloadDao.checkExistByFilekey(fileKey)) {
                KGStatisticalDownloadDao.insertDownloadRecord(fileKey);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
