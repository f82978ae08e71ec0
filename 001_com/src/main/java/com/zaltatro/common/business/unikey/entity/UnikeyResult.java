package com.zaltatro.common.business.unikey.entity;

/** The unikey the carrier issued for this device's number. */
public class UnikeyResult extends UnikeyBaseResult {
    private String unikey;

    public void setUnikey(String unikey) {
        this.unikey = unikey;
    }
}
