/*
 * A trace item for the gif splash parse event that adds the given source label under the key "fs"
 * before the parent class adds its own key-value pairs.
 */
package com.zaltatro.android.app.boot.startup;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;

public class GifParseTask extends ItemTask {
    private String fileSource2;

    public GifParseTask(Context context, TraceEvent traceEvent,String fileSource) {
        super(context, traceEvent,"动态闪屏的gif解析");
        fileSource2 = fileSource;

    }

    @Override
    protected void assembleKeyValueList() {
        mKeyValueList.add("fs",fileSource2);
        super.assembleKeyValueList();
    }
}
