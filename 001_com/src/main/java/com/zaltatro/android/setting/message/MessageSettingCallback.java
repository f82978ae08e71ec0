package com.zaltatro.android.setting.message;

/**
 * Listens to the message settings that SettingFragment opens.
 */
public interface MessageSettingCallback {
}
