/*
 * Hooks a debug build can implement to run at init, at application create, and for arbitrary
 * events.
 */
package com.zaltatro.common.app.debug;

import android.app.Application;

/**
 * Debug版本的回调
 */
public interface DebugCallback {
    public void onInit(Application application);

    public void onEvent(Object event);

    public void onApplicationCreate(Application application);
}
