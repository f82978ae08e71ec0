package com.zaltatro.common.utils;

import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * Closes a page-load performance record that ApmHelper.reportEvent opened, the way
 * ApmHelper.reportBillsState closes the daily-bills one: the state, and on failure the network
 * error's code, detail and retry count.
 */
public class PerfTracker {

    /** How a load went: result 1 succeeded, 0 failed; netInfo is the failed request's record. */
    public static class StatInfo {
        private int result;
        private NetTaskInfo netInfo;

        public void setResult(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }

        public void setNetInfo(NetTaskInfo netInfo) {
            this.netInfo = netInfo;
        }

        public NetTaskInfo getNetInfo() {
            return netInfo;
        }
    }

    public static void report(String taskId, StatInfo info) {
        if (taskId == null || taskId.length() == 0 || info == null) {
            return;
        }
        ApmForegroundModel model = ApmForegroundModel.getInstance();
        model.addBusinessParam(taskId, "state", String.valueOf(info.getResult()));
        NetTaskInfo netInfo = info.getNetInfo();
        if (info.getResult() != 1 && netInfo != null) {
            model.addBusinessParam(taskId, "te", netInfo.getCode());
            model.addBusinessParam(taskId, "fs", netInfo.getDetail());
            model.addBusinessParam(taskId, "position", String.valueOf(netInfo.getRetryCount()));
        }
        model.finish(taskId);
    }
}
