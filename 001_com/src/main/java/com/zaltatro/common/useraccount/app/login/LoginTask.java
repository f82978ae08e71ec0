package com.zaltatro.common.useraccount.app.login;

/**
 * The screen a login runs for, as LoginPresenter drives it: its progress shown while the login
 * waits and dismissed when it ends.
 */
public interface LoginTask {

    void show();

    void dismiss();
}
