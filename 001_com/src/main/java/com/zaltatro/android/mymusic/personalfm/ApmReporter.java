/*
 * Thin static wrappers over ApmRecorder: getValue and putValue read and write per-task values, and
 * reportPlayState stores the outcome of a play attempt for one task and then completes it.
 */
package com.zaltatro.android.mymusic.personalfm;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmRecorder;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class ApmReporter {
    public static String getValue(String key) {
        // An empty or null key returns null without touching the recorder.
        if (!TextUtils.isEmpty(key)) {
            return ApmRecorder.create().lookup(key);
        }
        return null;
    }

    public static void putValue(String taskId, String key, String value) {
        ApmRecorder.create().store(taskId, key, value);
    }

    public static void reportPlayState(String tag, String taskId, boolean playSuccess, NetTaskInfo info) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(taskId) || info == null) {
            return;
        }

        // Any other tag is ignored, so nothing is stored and the task is not completed here.
        if (tag.equals("42217")) {
            if (playSuccess) {
                ApmRecorder.create().store(taskId, "state", String.valueOf(1));
            } else {
                //失败时记录位置
                ApmRecorder.create().store(taskId, "state", String.valueOf(0));
                // On failure, the code, detail and retry count from info are also stored; success
                // stores only state 1.
                ApmRecorder.create().store(taskId, "te", info.getCode());
                ApmRecorder.create().store(taskId, "fs", info.getDetail());
                ApmRecorder.create().store(taskId, "position", String.valueOf(info.getRetryCount()));
            }
            // Completion runs for both outcomes, after every value for the task is stored.
            ApmRecorder.create().complete(taskId);
        }
    }
}
