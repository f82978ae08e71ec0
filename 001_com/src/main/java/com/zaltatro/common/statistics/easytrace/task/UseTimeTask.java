/*
 * Records a usage-time event: the USE_TIME code, payload and category, a fixed entry, then the use
 * type and the duration.
 */
package com.zaltatro.common.statistics.easytrace.task;

import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UseTimeTask extends EasyTraceTask {
    private int useType;
    private long useDuration;

    @Retention(RetentionPolicy.SOURCE)
    public @interface USETYPE{}

    /**
     * The only constructor is protected and passes a null context to EasyTraceTask. Instances
     * therefore come from subclasses or from code in this package.
     */
    protected UseTimeTask(){
        super(null);

    }

    @Override
    protected void assembleKeyValueList() {
        mKeyValueList.put("", CommonEasyTraceIds.USE_TIME.getEventCode());
        mKeyValueList.put("", CommonEasyTraceIds.USE_TIME.getPayload());
        mKeyValueList.put("", CommonEasyTraceIds.USE_TIME.getCategory());
        mKeyValueList.put("", "");
        // Both fields are written as raw numbers. They hold 0 unless changed, since Java numeric
        // fields default to zero.
        mKeyValueList.put("",useType);
        mKeyValueList.put("",useDuration);
    }

}
