package com.zaltatro.common.useraccount.app.login;

import android.app.Activity;

/**
 * A screen that runs a login: its progress indicator and the activity it belongs to. As the
 * presenter's LoginTask, showing is its progress shown and dismissing its progress hidden.
 */
public interface LoginView extends LoginTask {

    void onShowProgress();

    void onHideProgress();

    Activity getAttachActivity();

    @Override
    default void show() {
        onShowProgress();
    }

    @Override
    default void dismiss() {
        onHideProgress();
    }
}
