// Stand-in for the QQ sign-in helper's view callback (as the account-binding view names it): the
// page that shows the helper's progress and hosts its sign-in page.
package com.zaltatro.common.useraccount.app.auth;

import android.app.Activity;

public interface LoginViewCallback {
    void showLoading();

    void hideLoading();

    Activity getAttachActivity();
}
