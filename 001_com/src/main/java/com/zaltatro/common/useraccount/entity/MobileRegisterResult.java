package com.zaltatro.common.useraccount.entity;

/**
 * Whether a mobile number already belongs to an account, and that account's name, nickname and
 * picture when it does.
 */
public class MobileRegisterResult {
    public int status;
    public int errorCode;
    public boolean registered;
    public String userId;
    public String username;
    public String nickname;
    public String pic;
}
