package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;

/**
 * Whether the SMS login first checks the code and lets the user set a password: a server switch,
 * on only when the config sends 1.
 */
public class LoginCheckUtils {

    static final ConfigKey SMS_LOGIN_PASSWORD_CHECK = new ConfigKey("listen.switchparam.sms_login_password_check");

    public static boolean needPasswordCheck() {
        return ConfigManager2.getInstance().getInt(SMS_LOGIN_PASSWORD_CHECK) == 1;
    }
}
