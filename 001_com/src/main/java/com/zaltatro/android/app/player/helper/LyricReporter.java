package com.zaltatro.android.app.player.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports a lyric-to-MV match of the playing song: the song's hash, the page path it came from and
 * the avatar file shown at that moment.
 */
public class LyricReporter {

    private LyricReporter() {
    }

    public static void report(String avatarPath, AbsFrameworkFragment fragment, String path, String hash) {
        Context context = fragment != null && fragment.getContext() != null
                ? fragment.getContext() : KGCommonApplication.getContext();
        EasyTraceTask task = new EasyTraceTask(context, EasyTraceIds.CLICK_SONG_MV);
        task.setHash(hash);
        if (!TextUtils.isEmpty(avatarPath)) {
            task.setFileName(avatarPath);
        }
        task.setFo(path);
        BackgroundServiceUtil.trackTask(task);
    }
}
