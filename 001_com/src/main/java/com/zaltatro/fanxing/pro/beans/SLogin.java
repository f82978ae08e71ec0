package com.zaltatro.fanxing.pro.beans;

import java.io.Serializable;

/**
 * The answer to a live login: the live user id and whether the account was created by it.
 */
public class SLogin implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private int isNew;

    public long getUserId() {
        return userId;
    }

    public int getIsNew() {
        return isNew;
    }
}
