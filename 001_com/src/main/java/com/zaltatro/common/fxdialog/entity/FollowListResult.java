package com.zaltatro.common.fxdialog.entity;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.List;

/** One page of the followed anchors (code 0 success), with the follow counts and the request's network info. */
public class FollowListResult {
    public int code;
    public String msg;
    public long time;
    public int total;
    public int followCount;
    private List<FollowItem> data;
    private boolean failed;
    private NetTaskInfo netTaskInfo;

    public void setData(List<FollowItem> data) {
        this.data = data;
    }

    public List<FollowItem> getList() {
        return data;
    }

    public void setFailed() {
        failed = true;
    }

    public boolean isSuccess() {
        return !failed && code == 0;
    }

    /** A successful page that holds a list. */
    public boolean isValid() {
        return isSuccess() && data != null;
    }

    public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
        this.netTaskInfo = netTaskInfo;
    }
}
