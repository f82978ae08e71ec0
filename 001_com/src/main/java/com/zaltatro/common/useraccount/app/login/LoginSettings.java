package com.zaltatro.common.useraccount.app.login;

/**
 * Where a third-party login of LoginManager reports its outcome: the result (success, whether
 * the user cancelled, the failing step's code and the message), and each error on its way.
 */
public interface LoginSettings {

    void onLoginResult(boolean success, boolean cancel, int failFrom, String errMsg);

    void onLoginError(int failFrom, String errMsg);
}
