/*
 * Builds a statistics event whose content is a text log line. The line starts with a foreground or
 * background label, both process ids from CommonSettingPrefs and the current time. Each appendInfo
 * call then adds a runner status part and the caller's text.
 */
package com.zaltatro.android.netmusic.radio.runner.log;

import android.content.Context;

import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.request.BaseStatRequest;
import com.zaltatro.common.statistics.request.StatisticsEvent;

import java.util.Arrays;

public class RunLogReporter extends BaseStatRequest {
    private final boolean background;
    public String message;

    /**
     * @param context context
     * @param background 是否是后台记录
     */
    public RunLogReporter(Context context, boolean background) {
        super(context, new StatisticsEvent(99, 1200123));
        this.background = background;
        if (background) {
            message = "后台记录:";
        } else {
            message = "前台记录:";
        }
        message = message + " 前台id:" + CommonSettingPrefs.getInstance().getPid() +
                " 后台id:" + CommonSettingPrefs.getInstance().getBackProcessPid() + DateCheckUtils.formatTime(System.currentTimeMillis(), " HH:mm:ss ");
    }

    public RunLogReporter appendInfo(String json) {
        StatisticsEvent event = getRecord();
        if (background) {
            // Only background reports add RunnerManager's status array, printed with deepToString
            // so nested arrays show their contents; outside running mode a marker is written
            // instead.
            if (RunnerManager.isRunningMode()) {
                Object[] status = RunnerManager.getInstance().getStatus();
                message = message + " //状态位:" + Arrays.deepToString(status);
            } else {
                message = message + " //不在跑步中";
            }
        } else {
            message = message + " //";
        }
        message = message + json;
        // message keeps growing, so a second appendInfo on the same instance repeats the status
        // part and the event content becomes the longer string.
        event.setContent(message);
        return this;
    }

    @Override
    protected boolean checkCondition() {
        return false;
    }

    // nothing
    public void getConfigValue() {

    }
}
