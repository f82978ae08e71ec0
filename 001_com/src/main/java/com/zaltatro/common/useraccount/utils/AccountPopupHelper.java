package com.zaltatro.common.useraccount.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.lifecycle.ActivityTracker;
import com.zaltatro.common.useraccount.widget.BindMobileTipsDialog;
import com.zaltatro.common.utils.DebugLog;

/**
 * Pops up the "bind your phone" tips after a login. LoginManager calls it, on its worker thread,
 * when the login reply carries no bound mobile.
 */
public class AccountPopupHelper {

    /**
     * Shows BindMobileTipsDialog on the main thread over the top live activity; nothing happens when
     * no activity is alive or it is finishing. The login type is only logged.
     */
    public void showIfNeeded(final int loginType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (DebugLog.isDebug) {
                    DebugLog.logD("AccountPopupHelper", "bind mobile tips after login, loginType: " + loginType);
                }
                new BindMobileTipsDialog(activity).show();
            }
        });
    }
}
