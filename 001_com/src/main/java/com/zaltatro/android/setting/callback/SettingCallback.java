package com.zaltatro.android.setting.callback;

/**
 * Callback a settings screen holds for its setting changes; the about screen declares no hooks on it.
 */
public interface SettingCallback {
}
