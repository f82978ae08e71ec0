/*
 * Trace task that adds four values to the item task's key/value list: the source, two fixed
 * literals and the extra value. setSource2 and setExtra have to be called before the list is
 * assembled, or those fields are still null when added.
 */
package com.zaltatro.android.mv.care;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;

public class MVCareActionTask extends ItemTask {

    private String source;
    private String extra;

    public MVCareActionTask(Context context, TraceEvent event, String id) {
        super(context, event, id);
    }

    @Override
    protected void assembleKeyValueList() {
        // The base keys are added first, so these four follow them in the list.
        super.assembleKeyValueList();
        mKeyValueList.add("sh", source);
        mKeyValueList.add("sty", "视频");
        mKeyValueList.add("fs", "成功");
        mKeyValueList.add("ivar3", extra);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSource2(String source) {
        this.source = source;
    }


    public @interface MVType {
    }

}
