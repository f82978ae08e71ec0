package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.useraccount.entity.Account;

/**
 * Checks the logged-in user's account again after a change (a new binding): the account service's
 * state of the kind the caller names, as an Account (status 1 in order; null when the request
 * failed).
 */
public class UserInfoRequest {

    public Account fetchUserInfo(int type) {
        return new BindStateProtocol().queryBindState(type);
    }
}
