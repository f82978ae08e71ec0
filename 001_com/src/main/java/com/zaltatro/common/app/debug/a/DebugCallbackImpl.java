/*
 * Default debug callback. The init and event hooks do nothing, and application creation only
 * writes a log line when verbose logging is on.
 */
package com.zaltatro.common.app.debug.a;

import android.app.Application;

import com.zaltatro.common.app.debug.DebugCallback;
import com.zaltatro.common.utils.DebugLog;

public class DebugCallbackImpl implements DebugCallback {
    @Override
    public void onInit(Application application) {
    }

    @Override
    public void onApplicationCreate(Application application) {
        if (DebugLog.verbose)
            DebugLog.log("zlx_dev8", "debug DebugApplication 1");
    }

    @Override
    public void onEvent(Object event) {
    }
}
