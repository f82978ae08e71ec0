package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.entity.TraceEvent;

/**
 * The trace of a share: event SHARE with the share's source as source, its platform as sh, the
 * kind of item as ivar1, its name as svar1, its hash as svar2, the page or address as svar3, its
 * position in the list as ivar2, the extra value as ivar3, the trace id (when set) as sn and the
 * tag or remark as sty.
 */
public class ShareTraceTask extends EasyTraceTask {

    public ShareTraceTask(Context context, TraceEvent event) {
        super(context, TraceEvents.SHARE);
        if (event == null) {
            return;
        }
        this.source = event.getSource();
        this.showType = event.getTarget();
        this.ivar1 = String.valueOf(event.getType());
        this.svar1 = event.getName();
        this.svar2 = event.getHash();
        this.svar3 = event.getPage();
        this.ivar2 = String.valueOf(event.getPosition());
        this.ivar3 = String.valueOf(event.getExtra());
        if (event.getTraceId() != 0) {
            this.sessionNo = String.valueOf(event.getTraceId());
        }
        this.styleType = !TextUtils.isEmpty(event.getTag()) ? event.getTag() : event.getRemark();
    }
}
