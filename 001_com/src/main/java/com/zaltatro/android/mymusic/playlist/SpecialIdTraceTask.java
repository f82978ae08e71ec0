/*
 * Extends EasyTraceTask to add a special_id key to the reported values when an id above zero has
 * been set.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class SpecialIdTraceTask extends EasyTraceTask {
    private long specialId = -1;

    public SpecialIdTraceTask(TraceEvent event) {
        super(event);
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();

        if (mKeyValueList != null && specialId > 0) {
            mKeyValueList.add("special_id", String.valueOf(specialId));
        }
    }

    /**
     * Returns the task itself so calls can be chained; the default of -1, like any value up to 0,
     * adds nothing.
     */
    public SpecialIdTraceTask setSpecialId(long specialId) {
        this.specialId = specialId;

        return this;
    }
}
