package com.zaltatro.common.useraccount.entity;

/**
 * The check code that goes with a login: the code the user typed and the key of the image or
 * delegate that issued it (code type and session key for a delegate's code), a code saved from
 * an earlier try, and the token that the login answered.
 */
public class AccountProfile {

    public String verifyCode;
    public String verifyKey;
    public String savedVerifyCode;
    public int codeType;
    public String sessionKey;
    public String token;
    public String extra;
}
