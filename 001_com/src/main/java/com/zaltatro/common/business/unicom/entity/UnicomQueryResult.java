package com.zaltatro.common.business.unicom.entity;

/** Outcome of the unicom number lookup: resultCode "000000" and the SIM's phone number. */
public class UnicomQueryResult {
    private String resultCode = "";
    private String phoneNumber = "";

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
