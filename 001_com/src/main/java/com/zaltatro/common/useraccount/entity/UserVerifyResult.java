package com.zaltatro.common.useraccount.entity;

/**
 * The check of a mobile's SMS code before it is bound: status 1 when the code was right, and,
 * when the number already belongs to a verified account, that account's name, nickname, avatar
 * and counts.
 */
public class UserVerifyResult {

    public int status;
    public int errorCode;
    public boolean verified;
    public String userName;
    public String nickname;
    public String avatarUrl;
    public int collectCount;
    public int listenCount;

    public boolean isVerified() {
        return verified;
    }
}
