package com.zaltatro.common.business.unicom.entity;

/** Outcome of sending a login code: the server's return code ("000000" sent), its text and time. */
public class LoginCodeResult {
    private String returnCode = "";
    private String description;
    private long serverTime;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
