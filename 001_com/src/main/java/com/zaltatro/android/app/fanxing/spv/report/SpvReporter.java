package com.zaltatro.android.app.fanxing.spv.report;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports video downloads: the MV download trace with the downloaded file's hash, the video kind
 * (the caller's type: 2 a short video, 1 an MV) and the quality.
 */
public class SpvReporter {

    private SpvReporter() {
    }

    public static void reportDownload(MV mv, int type, SoundQuality quality) {
        if (mv == null) {
            return;
        }
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.KAN_MV_DOWNLOAD_CLICK)
                .setHash(mv.getQualityHash(quality))
                .setType(type);
        if (quality != null) {
            task.setBitrate(quality.toString());
        }
        BackgroundServiceUtil.trackTask(task);
    }
}
