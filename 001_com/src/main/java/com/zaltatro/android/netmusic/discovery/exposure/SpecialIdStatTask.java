/*
 * An ItemTask whose key-value list gains special_id after the base fields; setSpecialId sets the
 * id and returns the same task so calls can chain.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;

public class SpecialIdStatTask extends ItemTask {
    /** 上报的special_id，为0时不上报 */
    public int specialId;

    public SpecialIdStatTask(Context context, TraceEvent statistics) {
        super(context, statistics);
    }

    public SpecialIdStatTask setSpecialId(int specialId) {
        this.specialId = specialId;
        return this;
    }

    @Override
    protected void assembleKeyValueList() {
        // Base fields are assembled first, so special_id is added after them.
        super.assembleKeyValueList();
        if (this.specialId != 0) {
            mKeyValueList.add("special_id", specialId);
        }
    }
}
