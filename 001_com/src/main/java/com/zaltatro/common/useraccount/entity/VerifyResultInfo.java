package com.zaltatro.common.useraccount.entity;

/**
 * What a passed captcha check returns: its token and sign, which the request it guarded sends on.
 */
public class VerifyResultInfo {
    public String token;
    public String sign;
}
