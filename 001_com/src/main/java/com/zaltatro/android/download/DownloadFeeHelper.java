package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fee-state rules of the Wi-Fi resume pass. The download fee states are the ones
 * DownloadManager.getFeeStateByInfo gives: 1 no fee handling needed, 2 the goods are accessible,
 * 3 bought; 4 must be bought; the others are album, package or forbidden states; 0 not known.
 */
public class DownloadFeeHelper {

    /** Only a task whose fee state says nothing is to be paid (1, 2 or 3) starts without a purchase. */
    public static boolean canDownloadDirectly(DownloadTask task) {
        if (task == null) {
            return false;
        }
        int feeState = task.getFeeState();
        return feeState == 1 || feeState == 2 || feeState == 3;
    }

    /**
     * After the purchase went through: every bought task (taskByFileId) becomes accessible (fee
     * state 2, so its file is not charged again). The other tasks of the batch keep their state.
     */
    public static void syncAfterPurchase(List<DownloadTask> tasks, HashMap<Long, DownloadTask> taskByFileId,
                                         Map<Long, KGMusic> musicById, HashMap<String, FeeSong> entityByKey) {
        if (tasks == null || taskByFileId == null) {
            return;
        }
        for (DownloadTask task : tasks) {
            if (task != null && taskByFileId.containsKey(task.getFileId())) {
                task.setFeeState(2);
            }
        }
    }
}
