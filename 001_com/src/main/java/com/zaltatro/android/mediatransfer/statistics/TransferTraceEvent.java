/*
 * Trace event for transfer actions, keyed by a TransferSourceIds value, that adds a fixed "ehc"
 * entry of "-1" to the key-value list ItemTask builds.
 */
package com.zaltatro.android.mediatransfer.statistics;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.task.ItemTask;

public class TransferTraceEvent extends ItemTask {
    public TransferTraceEvent(Context context, TransferSourceIds transferSourceIds) {
        super(context, transferSourceIds);
    }

    @Override
    protected void assembleKeyValueList() {
        // The superclass entries are assembled first, so "ehc" is appended after them.
        super.assembleKeyValueList();
        mKeyValueList.add("ehc", "-1");
    }
}
