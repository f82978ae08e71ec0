/*
 * Lets LoginPresenter post worker and UI messages and show a logging-in view.
 */
package com.zaltatro.android.app.slide;

import android.os.Handler;

/**
 * 登录 View 的宿主接口。
 */
public interface LoginViewHost {
    Handler getWorkHandler();

    Handler getUIHandler();

    void showLoginningView();
}
