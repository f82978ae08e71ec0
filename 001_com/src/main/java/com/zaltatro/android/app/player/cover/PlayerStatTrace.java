package com.zaltatro.android.app.player.cover;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Statistics of the player page's buttons that count only while a radio plays, with its channel. */
public class PlayerStatTrace {

    public static void sendRadioTrace(EasyTraceIds id) {
        sendRadioTraceWithContext(KGApplication.getContext(), id);
    }

    public static void sendRadioTraceWithContext(Context context, EasyTraceIds id) {
        if (!PlaybackServiceUtil.isRadioPlaying()) {
            return;
        }
        Channel channel = PlaybackServiceUtil.getChannel();
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context, id)
                .setSource(channel != null ? channel.getChannelName() : ""));
    }
}
