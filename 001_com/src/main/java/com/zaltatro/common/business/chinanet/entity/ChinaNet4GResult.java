package com.zaltatro.common.business.chinanet.entity;

/**
 * China Telecom's answer whether a number is a 4G user: the request status, error code and error text as the
 * server sent them, the user_4G flag, and whether the request or its parsing failed.
 */
public class ChinaNet4GResult {
    private String status;
    private String errCode;
    private String error;
    private String user4G;
    private boolean requestFailed;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setUser4G(String user4G) {
        this.user4G = user4G;
    }

    public void setRequestFailed(boolean requestFailed) {
        this.requestFailed = requestFailed;
    }
}
