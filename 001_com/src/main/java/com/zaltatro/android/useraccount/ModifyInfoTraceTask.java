/*
 * Builds the key/value list for one statistics trace of an EasyTraceIds event: "a" holds the event
 * code, "b" its payload, and "r" either the float given to the constructor or the event's
 * category.
 */
package com.zaltatro.android.useraccount;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class ModifyInfoTraceTask extends EasyTraceTask {
    EasyTraceIds event;
    float value;

    public ModifyInfoTraceTask(Context context,EasyTraceIds event,float value) {
        super(context);
        this.event = event;
        this.value = value;
    }

    @Override
    protected void assembleKeyValueList() {
        mKeyValueList.add("a", event.getEventCode());
        mKeyValueList.add("b", event.getPayload());
        // 这几个事件的 r 字段记录传入的数值，其余记录事件自带的备注
        if(event.getEventCode() == EasyTraceIds.FIRST_VALUE_TRACE.getEventCode() || event.getEventCode() == EasyTraceIds.SECOND_VALUE_TRACE.getEventCode()||event.getEventCode() == EasyTraceIds.THIRD_VALUE_TRACE.getEventCode()){
            mKeyValueList.add("r", value+"");
        }else{
            mKeyValueList.add("r", event.getCategory());
        }
    }
}
