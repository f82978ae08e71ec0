/*
 * Reports quick-login failures as code, message and optional dialog type.
 */
package com.zaltatro.common.useraccount.app.quicklogin2;

public interface LoginCallback {
    void onError(int error, String reason, String dlgType);
}
