// Stand-in for the QQ sign-in SDK's error (as the account-binding view names it): its message.
package com.zaltatro.common.thirdparty.qq;

public class QqAuthError {
    public final String message;

    public QqAuthError(String message) {
        this.message = message;
    }
}
