package com.zaltatro.android.kuqun.kuqunchat.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Helpers of the group (kuqun) chat.
 */
public class KuqunChatHelper {

    private KuqunChatHelper() {
    }

    /**
     * A trace of a group chat event: the source tells where it happened (e.g. "任务栏回到酷群"),
     * the file source (fs) and svar1 are added when given.
     */
    public static EasyTraceTask createTraceTask(Context context, TraceEvent event, String source, String fs, String svar1) {
        EasyTraceTask task = EasyTraceTask.create(context, event, source);
        if (!TextUtils.isEmpty(fs)) {
            task.setFs(fs);
        }
        if (!TextUtils.isEmpty(svar1)) {
            task.setSvar1(svar1);
        }
        return task;
    }
}
