package com.zaltatro.fanxing.constant;

/**
 * Statistics event ids of the live login.
 */
public interface StatKeys {
    String LOGIN_SUCCESS = "fx_login_success";
    String NEW_USER_LOGIN = "fx_new_user_login";
}
