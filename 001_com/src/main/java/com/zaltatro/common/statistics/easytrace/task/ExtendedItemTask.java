/*
 * Adds two entries after all ItemTask fields: a fixed "-1" entry, then extraValue when it is
 * non-null.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;

public class ExtendedItemTask extends ItemTask {

    private String extraValue;

    public ExtendedItemTask(Context context, CommonEasyTraceIds item) {
        super(context, item);
    }

    public ExtendedItemTask(Context context, CommonEasyTraceIds item, String fileType) {
        super(context, item, fileType);
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        mKeyValueList.put("", "-1");
        // Only null skips this entry; an empty string would still be written.
        if (extraValue != null) mKeyValueList.put("", extraValue);
    }
}
