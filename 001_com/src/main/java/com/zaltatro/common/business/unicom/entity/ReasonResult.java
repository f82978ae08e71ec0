package com.zaltatro.common.business.unicom.entity;

/** Outcome of submitting an unsubscribe reason: the server's return code. */
public class ReasonResult {
    private String returnCode;

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }
}
