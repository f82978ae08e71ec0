/*
 * Reports a single action event that carries one value under "svar1" with "ehc" fixed at "-1". It
 * uses the application context, so send can be called without a Context, and passes the new task
 * straight to BackgroundServiceUtil.trackTask.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class SimpleActionTask extends ItemTask {
    private String value;

    public SimpleActionTask(EasyTraceIds path, String value, String pathTmp) {
        super(KGCommonApplication.getContext(), path);
        this.value = value;
        // The source is assigned to the inherited field directly, not through a setter.
        this.source = pathTmp;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        this.mKeyValueList.add("ehc", "-1");
        this.mKeyValueList.add("svar1", this.value);
    }

    public static void send(EasyTraceIds path, String value, String pathTmp) {
        BackgroundServiceUtil.trackTask(new SimpleActionTask(path, value, pathTmp));
    }
}
