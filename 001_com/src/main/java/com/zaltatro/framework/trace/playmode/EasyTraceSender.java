package com.zaltatro.framework.trace.playmode;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Sends how the player's lyric modes were used (mode 2 normal, 1 full, 3 extra full, in that order):
 * for each mode that was used, how often and for how many whole hours, as one PLAYER_LYRIC_SWITCH
 * trace (mode, count as param, hours as index).
 */
public class EasyTraceSender {

    private static final int[] MODES = {2, 1, 3};

    public void send(int frequency2, int frequency1, int frequency3, int hours2, int hours1, int hours3) {
        int[] frequencies = {frequency2, frequency1, frequency3};
        int[] hours = {hours2, hours1, hours3};
        for (int i = 0; i < MODES.length; i++) {
            if (frequencies[i] <= 0) {
                continue;
            }
            EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.PLAYER_LYRIC_SWITCH);
            task.setMode(MODES[i]);
            task.setParam(frequencies[i]);
            task.setIndex(hours[i]);
            BackgroundServiceUtil.trackTask(task);
        }
    }
}
