package com.zaltatro.fanxing.base.entity;

/**
 * The live account is sealed or banned; the message is the server's notice, shown to the user.
 */
public class SealUserEvent {
    private final String msg;

    public SealUserEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
