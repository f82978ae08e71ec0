package com.zaltatro.android.app.eq.privilege.protocol.entity;

/** The Hi-Fi privilege of the account, as Gson reads it: the status and the days left. */
public class HifiQueryResult {

    private int status;
    private int number;

    public int getStatus() {
        return status;
    }

    public int getNumber() {
        return number;
    }
}
