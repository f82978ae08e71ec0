package com.zaltatro.android.setting.util;

/**
 * Receives the outcome of an app-store update check. The app-store updater that would call it is
 * not in the app, so no check runs and it is never called.
 */
public interface UpdateCheckListener {
}
