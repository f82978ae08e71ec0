package com.zaltatro.common.useraccount.entity;

/**
 * The mobile number and SMS code that a login binds to the account, and whether the binding is
 * forced onto the number (enabled).
 */
public class AccountInfo {

    public String mobile;
    public String code;
    public boolean enabled;

    public boolean isForce() {
        return enabled;
    }
}
