/*
 * Reads the integer config key LISTEN_SWITCHPARAM_SONG_HASH_FIX, which defaults to 1 when unset.
 * The feature counts as enabled only when the value is exactly 1.
 */
package com.zaltatro.framework.service.util;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;

public class FeatureSwitch {
    public static boolean isFeatureEnabled() {
        int res = ConfigManager2.getInstance().getInt(
                AppConfigKeys.LISTEN_SWITCHPARAM_SONG_HASH_FIX, 1);
        return res == 1;
    }
}
