package com.zaltatro.common.useraccount.entity;

import java.util.ArrayList;

/**
 * The mobile info answer: status 1 on success, else the error code and the server's message in
 * data; whether the mobile is registered, and the accounts bound to it.
 */
public class AccountCheckResult {

    public int status;
    public int errorCode;
    public String data;
    public boolean registered;
    public ArrayList<AccountEntity> accounts;

    public boolean isSuccess() {
        return status == 1;
    }

    /** A successful answer that lists the bound accounts. */
    public boolean isValid() {
        return status == 1 && accounts != null;
    }
}
