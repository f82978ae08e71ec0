// Stand-in for the QQ sign-in helper's result callback (as the account-binding view names it).
package com.zaltatro.common.useraccount.app.auth;

public interface ResultCallback {
    void onAuthResult(boolean success, boolean cancelled, int code, String message);

    void onAuthError(int code, String message);
}
