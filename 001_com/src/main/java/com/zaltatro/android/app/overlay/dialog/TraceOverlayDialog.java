/*
 * A BaseOverlayDialog that also queues a trace task through BackgroundServiceUtil when shown and
 * when its negative button is handled. The factory uses it for types 12 and 13.
 */
package com.zaltatro.android.app.overlay.dialog;

import android.content.Context;

import com.zaltatro.android.app.overlay.tips.TipsProvider;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class TraceOverlayDialog extends BaseOverlayDialog {

    public TraceOverlayDialog(Context context, int type, TipsProvider tipsProvider) {
        super(context, type, tipsProvider);
    }

    @Override
    public void onNegativeButtonClick() {
        super.onNegativeButtonClick();
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context4, EasyTraceIds.TRACE_OVERLAY_GUIDE_NEGATIVE_CLICK));
    }

    @Override
    public void show() {
        // The trace is queued only after the parent's show has run.
        super.show();
        BackgroundServiceUtil.trackTask(new EasyTraceTask(context4, EasyTraceIds.TRACE_OVERLAY_GUIDE_SHOW));
    }
}
