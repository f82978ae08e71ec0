/*
 * Builds a trace entry list directly from a TraceEvent plus up to three optional strings, without
 * calling any base assembleKeyValueList.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * 参数传递统计类
 */
public class ParamsStatTask extends EasyTraceTask {
    protected TraceEvent params;
    protected String extraOne;
    protected String extraTwo;
    protected String tagValue;

    public ParamsStatTask(Context context, TraceEvent event, String extraOne, String extraTwo,String tagValue) {
        super(context);
        this.params = event;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.tagValue = tagValue;
    }


    @Override
    protected void assembleKeyValueList() {
        // A null event drops the event code, payload and category but still lets the extras
        // through. Each extra, and the tag sent as svar1, is added only when it is non-empty.
        if (this.params != null) {
            mKeyValueList.addIntParam("", params.getEventCode());
            mKeyValueList.addStringParam("", params.getPayload());
            mKeyValueList.addStringParam("", params.getCategory());
        }
        if (!TextUtils.isEmpty(extraOne)) {
            mKeyValueList.addStringParam("", extraOne);
        }
        if (!TextUtils.isEmpty(extraTwo)) {
            mKeyValueList.addStringParam("", extraTwo);
        }
        if (!TextUtils.isEmpty(tagValue)) {
            mKeyValueList.addStringParam("svar1", tagValue);
        }

    }
}
