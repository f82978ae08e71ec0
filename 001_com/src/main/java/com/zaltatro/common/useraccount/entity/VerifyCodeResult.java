package com.zaltatro.common.useraccount.entity;

/**
 * The code that the verify page hands back in an AccountEvent (type 1, result 1): CloudLoginFragment
 * puts it in its verify delegate's check code and sends the login again.
 */
public class VerifyCodeResult {
    public String code;
}
