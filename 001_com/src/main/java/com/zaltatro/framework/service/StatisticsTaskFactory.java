package com.zaltatro.framework.service;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Trace tasks for songs that a list starts playing.
 */
public class StatisticsTaskFactory {

    /** A song tapped to play: its hash as svar1, the source when given, its file type as ft. */
    public static EasyTraceTask createPlayTask(String hash, String source, String extName) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.CLICK_PLAY).setHash(hash);
        if (!TextUtils.isEmpty(source)) {
            task.setSource(source);
        }
        task.setFt(extName);
        return task;
    }
}
