package com.zaltatro.common.useraccount.app.login;

/**
 * The result callbacks of a WeChat login (LoginSettings' onLoginResult and onLoginError), as the
 * screen that starts it implements them.
 */
public interface LoginCallback extends LoginSettings {
}
