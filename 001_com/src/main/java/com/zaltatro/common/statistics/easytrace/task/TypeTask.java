/*
 * Records a platform-type event. It writes the PLATFORM_TYPE code, payload and category, then one
 * extra value chosen by type: "QQ" for 1 and a different value for 2.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;

public class TypeTask extends EasyTraceTask {
    private int type;

    public TypeTask(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void assembleKeyValueList() {

        mKeyValueList.put("", CommonEasyTraceIds.PLATFORM_TYPE.getEventCode());
        mKeyValueList.put("", CommonEasyTraceIds.PLATFORM_TYPE.getPayload());
        mKeyValueList.put("", CommonEasyTraceIds.PLATFORM_TYPE.getCategory());
        // Any type other than 1 or 2 adds only the three identifiers.
        if(type == 1){
            mKeyValueList.put("", "QQ");
        }else if(type == 2){
            mKeyValueList.put("", "");
        }
    }
}
