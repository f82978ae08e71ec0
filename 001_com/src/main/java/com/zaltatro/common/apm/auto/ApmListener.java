package com.zaltatro.common.apm.auto;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.network.protocol.ResponseCallback;

/**
 * A response callback that also learns how its request went: the request executor reports
 * success or failure, and the listener hands the resulting NetTaskInfo to setNetTaskInfo for
 * the APM report.
 */
public abstract class ApmListener<T> implements ResponseCallback<T> {

    public abstract void setNetTaskInfo(NetTaskInfo netTaskInfo);

    /** The request succeeded: the task info carries empty code and detail. */
    public void onSuccess() {
        setNetTaskInfo(new NetTaskInfo("", ""));
    }

    /**
     * The request failed with the given error id (see ResponseHandlerForApm.parseErrorCode),
     * message and exception name.
     */
    public void onFailure(int errorCode, String message, String exceptionName) {
        NetTaskInfo info = ResponseHandlerForApm.parseErrorCode(errorCode, message);
        info.setMessage(message);
        info.setExtra(exceptionName);
        setNetTaskInfo(info);
    }
}
