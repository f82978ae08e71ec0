/*
 * Adds an optional tag as ivar2 after the base task's entries, and leaves it out when the tag is
 * null or empty. applyFsState forwards an fs value to the base task through setFs.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

public class ExtraTagTask extends ItemTask {
    private String tag;

    public ExtraTagTask(Context context, TraceEvent event, String tag) {
        super(context, event);
        this.tag = tag;
    }

    public void applyFsState(boolean fsState) {
        setFs(fsState ? "" : "");
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        boolean isEmpty = TextUtils.isEmpty(this.tag);
        if (!isEmpty) {
            this.mKeyValueList.addStringParam("ivar2", this.tag);
        }

    }
}
