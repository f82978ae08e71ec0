package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.easytrace.TraceParams;

/**
 * Base of the trace tasks. A subclass puts the key/value pairs of its event into mKeyValueList in
 * assembleKeyValueList; recordLine renders them as the line that TraceTaskQueue hands to the sender.
 */
public abstract class EasyTraceTask {

    protected Context mContext;

    protected TraceParams mKeyValueList = new TraceParams();

    private boolean syncTrace;

    private boolean postpone;

    public EasyTraceTask(Context context) {
        this.mContext = context;
    }

    protected abstract void assembleKeyValueList();

    /**
     * Assembles the pairs anew on each call, so a task routed twice sends each key once.
     */
    public String recordLine() {
        mKeyValueList = new TraceParams();
        assembleKeyValueList();
        return mKeyValueList.toQueryString();
    }

    public boolean isSync() {
        return syncTrace;
    }

    public void setSyncTrace() {
        this.syncTrace = true;
    }

    public void toggleSyncTrace(boolean syncTrace) {
        this.syncTrace = syncTrace;
    }

    /** Set off Wi-Fi by TraceTaskQueue: the line waits for the service's next batch. */
    public boolean isPostpone() {
        return postpone;
    }

    public EasyTraceTask setPostpone() {
        this.postpone = true;
        return this;
    }
}
