package com.zaltatro.android.audioidentify;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;

/**
 * The app id and key that identify the app to the feedback, ad and recognition services, from the
 * configuration (listen.usersdkparam.appid and .appkey).
 */
public class IdentifyConfig {

    /** 0 when none is configured. */
    public static int getIdentifyAppId() {
        try {
            return Integer.parseInt(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid).trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static String getIdentifyKey() {
        return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
    }
}
