package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.useraccount.entity.Account;

/**
 * The account service's state query for the logged-in user, of the kind the caller names; the
 * answer as an Account (status 1 in order, 0 with an error code, null when the request failed).
 */
public class AccountApi {

    public Account query(int type) {
        return new BindStateProtocol().queryBindState(type);
    }
}
