package com.zaltatro.android.app.eq.privilege.protocol.entity;

/**
 * The answer to a claim of the Hi-Fi privilege: the status (1 when it was given), whether the
 * account is eligible for Hi-Fi, the server's time, or the error code of a refusal.
 */
public class HifiEligibility {

    private int status;
    private int hifi;
    private String serverTime;
    private int errorCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHifi(int hifi) {
        this.hifi = hifi;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
