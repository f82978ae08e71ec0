package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;

/**
 * The server's switches for the WeChat and QQ sign-in entries of the login pages; an entry shows
 * unless its switch is set off.
 */
public class ThirdPartyLoginConfig {

    private static final ConfigKey OPEN_QQ_LOGIN = new ConfigKey("listen.usermodule.open.qq_login");

    public static boolean isWechatEnabled() {
        return ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenUsermoduleOpenWeixinLogin, true);
    }

    public static boolean isQqEnabled() {
        return ConfigManager2.getInstance().getBoolean(OPEN_QQ_LOGIN, true);
    }
}
