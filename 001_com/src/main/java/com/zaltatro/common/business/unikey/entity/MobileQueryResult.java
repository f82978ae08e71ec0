package com.zaltatro.common.business.unikey.entity;

/** The mobile number a unikey belongs to. */
public class MobileQueryResult extends UnikeyBaseResult {
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
