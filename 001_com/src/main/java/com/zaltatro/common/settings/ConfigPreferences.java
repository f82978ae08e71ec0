/*
 * Holds one lazily created preferences instance. Its store name is a string read from
 * ConfigManager2 the first time getInstance is called. Double-checked locking on the volatile
 * field means that name is read and the instance built at most once.
 */
package com.zaltatro.common.settings;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.preferences.BasePreferences;

public class ConfigPreferences extends BasePreferences {

    private static volatile ConfigPreferences instance;

    private ConfigPreferences() {
        super(ConfigManager2.getInstance()
                .getString(ListenConfigKeys.listenUsersdkparamApprsa));
    }

    public static ConfigPreferences getInstance() {
        if (instance == null) {
            synchronized (ConfigPreferences.class) {
                if (instance == null) {
                    instance = new ConfigPreferences();
                }
            }
        }
        return instance;
    }
}
