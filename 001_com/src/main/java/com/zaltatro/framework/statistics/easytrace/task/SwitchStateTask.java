/*
 * Records a switch toggle under SWITCH_STATE_CHANGE, passing one of two labels chosen by state,
 * with pathTmp as the source.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class SwitchStateTask extends ItemTask {
    public SwitchStateTask(Context context, boolean state, String pathTmp) {
        super(context, EasyTraceIds.SWITCH_STATE_CHANGE, state ? "开启" : "关闭");
        this.source = pathTmp;
    }
}
