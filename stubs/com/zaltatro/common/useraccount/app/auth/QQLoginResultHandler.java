// Stand-in for the QQ sign-in helper that takes the QQ sign-in page's activity result (as the
// account-binding view names it). QQ sign-in can't be had here: no QQ sign-in page ever opens, so
// no result is QQ's and none is handed on.
package com.zaltatro.common.useraccount.app.auth;

import android.content.Intent;

public class QQLoginResultHandler {

    public QQLoginResultHandler(LoginViewCallback view, ResultCallback callback) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
