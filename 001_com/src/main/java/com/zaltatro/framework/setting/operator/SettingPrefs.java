package com.zaltatro.framework.setting.operator;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.preferences.BasePreferences;

/**
 * The cloud-sync side of the settings: whether the cloud may be synced now, and the record of the
 * sync that follows a login. Stored with the other settings (prefKey "setting").
 */
public class SettingPrefs extends BasePreferences {

    private static volatile SettingPrefs instance;

    private SettingPrefs(String prefKey) {
        super(prefKey);
    }

    public static synchronized SettingPrefs getInstance() {
        if (instance == null) {
            instance = new SettingPrefs("setting");
        }
        return instance;
    }

    /** In offline mode the app reaches no server, so the cloud is not synced. */
    public boolean isCloudSyncDisabled() {
        return !LoginManager.isOnlineMode();
    }

    public void setNeedLoginSync(boolean need) {
        putBoolean("need_login_sync", need);
    }

    /** Records when the sync after the last login was started. */
    public void onLoginSyncDone() {
        putLong("last_login_sync_time", System.currentTimeMillis());
    }
}
