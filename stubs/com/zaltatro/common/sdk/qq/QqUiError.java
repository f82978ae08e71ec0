// Stand-in for the QQ sign-in SDK's error (as the login view names it): its message.
package com.zaltatro.common.sdk.qq;

public class QqUiError {
    public final String message;

    public QqUiError(String message) {
        this.message = message;
    }
}
