/*
 * Delegate task that swaps the base handling of the close broadcast for an empty body, and sets a
 * controller delay of 800 when any other broadcast arrives.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;

public class DelayedDownloadTask extends DelegateTaskBase {
    public DelayedDownloadTask(FeeTask task) {
        super(task);
    }

    /**
     * The empty override means the base class's close handling never runs for this task.
     */
    @Override
    protected void onCloseReceived(Context context, Intent intent) {

    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        controller.setDelay(800L);
    }
}
