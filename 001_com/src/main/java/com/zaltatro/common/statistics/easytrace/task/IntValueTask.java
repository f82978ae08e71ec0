/*
 * Adds an int as svar1 after the base task's entries and skips it when the value is 0, so zero and
 * no value look the same in the report.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

public class IntValueTask extends ItemTask {
    private int value;

    public IntValueTask(Context context, TraceEvent event, int value) {
        super(context, event);
        this.value = value;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        if (this.value != 0) {
            this.mKeyValueList.addIntParam("svar1", this.value);
        }

    }
}
