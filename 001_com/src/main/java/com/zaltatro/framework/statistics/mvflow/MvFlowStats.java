/*
 * Marks, once per MV, when playback progress passes a configured percentage of the total size. The
 * state is static and guarded by one lock, and reset must run before each new MV so the threshold
 * is recomputed.
 */
package com.zaltatro.framework.statistics.mvflow;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;

/**
 * MV流水统计报送
 * 播放进度达到配置比例后标记为已报送
 */
public class MvFlowStats {

    /**
     * 已经报送标志
     */
    private static boolean reported;
    private static byte[] lock = new byte[0];
    /**
     * 上传MV报送门限
     */
    private static long threshold = -1;

    private static String tag = "555";

    public static void reset() {
        synchronized (lock) {
            reported = false;
            threshold = -1;
        }
    }

    public static void checkUploadFlow(Context context, long currentSize, long totalSize, MV mv) {
        synchronized (lock) {
            if (!reported) {
                if (threshold == -1) {
                    // Computed once per reset from the first call's totalSize; for example,
                    // 10,000,000 with a config value of 30 gives 3,000,000, using long math where
                    // the division truncates.
                    threshold = totalSize * ConfigManager2.getInstance().getInt(AppConfigKeys.listenSampleparamDaybookmv) / 100;
                }
                // A currentSize of 2,999,999 leaves it unreported, while 3,000,000 sets reported,
                // and later calls then do nothing until reset.
                if (currentSize >= threshold) {
                    reported = true;

                    if (DebugLog.enabled) {
                        DebugLog.error(tag, "上传播放MV流水统计");
                    }
                }
            }
        }
    }
}
