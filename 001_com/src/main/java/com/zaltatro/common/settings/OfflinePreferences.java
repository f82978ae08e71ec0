/*
 * Holds a lazily created preferences instance named after the app's package, such as
 * "a.b_preferences" for package "a.b". It reads the offline-mode flag and reads and writes the
 * offline download delete count.
 */
package com.zaltatro.common.settings;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.BasePreferences;

/**
 * 应用配置
 */
public class OfflinePreferences extends BasePreferences {
    private static OfflinePreferences instance;

    protected OfflinePreferences(String preferencesName) {
        super(preferencesName);
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public synchronized static OfflinePreferences getInstance() {
        if (instance == null) {
            String preferencesName = KGCommonApplication.getContext().getPackageName() + "_preferences";
            instance = new OfflinePreferences(preferencesName);
        }
        return instance;
    }

    public boolean isOfflineMode() {
        // Offline mode defaults to false and the delete count defaults to 0 when nothing has been
        // stored.
        return getBoolean("OFFLINE_MODE", false);
    }

    public int getOfflineDownloadDeleteNum() {
        return getInt("offline_download_delete_num", 0);
    }

    public void setOfflineDownloadDeleteNum(int delNum) {
        putInt("offline_download_delete_num", delNum);
    }


}
