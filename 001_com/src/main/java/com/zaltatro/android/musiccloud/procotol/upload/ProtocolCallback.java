package com.zaltatro.android.musiccloud.procotol.upload;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * Shared result plumbing: getResponseData copies the value captured in onTaskInfo into every result.
 */
public abstract class ProtocolCallback<T extends ProtocolCallback.ProtocolResult> extends ApmListener<T> {
    protected int responseCode;

    public static class ProtocolResult {
        public int responseCode;
    }

    @Override
    public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
        if (netTaskInfo != null) {
            // Takes the task's HTTP status. The value stays 0 if no task info arrives.
            this.responseCode = netTaskInfo.getHttpStatus();
        }
    }

    @Override
    public void getResponseData(T t) {
        t.responseCode = this.responseCode;
    }
}
