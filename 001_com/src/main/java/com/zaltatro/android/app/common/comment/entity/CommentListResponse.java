package com.zaltatro.android.app.common.comment.entity;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * The outcome of a comment request: the parsed comment data (null when the request failed) and
 * the request's network info for the reports.
 */
public class CommentListResponse {

    private CommentData data;
    private NetTaskInfo netInfo;

    public CommentData getData() {
        return data;
    }

    public void setData(CommentData data) {
        this.data = data;
    }

    public NetTaskInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetTaskInfo netInfo) {
        this.netInfo = netInfo;
    }
}
