package com.zaltatro.common.useraccount;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.useraccount.utils.AccountUtils;

/**
 * A mobile number as account requests may carry it: plain digits, or the account service's
 * encrypted form (hex, as AccountUtils.encrypt gives it) under the configured mobile key.
 */
public class MobileUtils {

    /** The key the account service encrypts mobile numbers with. */
    static final ConfigKey MOBILE_KEY = new ConfigKey("listen.usersdkparam.mobile_key");

    /** Not a plain number (digits with an optional leading "+"), but hex text. */
    public static boolean isEncrypted(String mobile) {
        if (TextUtils.isEmpty(mobile) || mobile.matches("\\+?[0-9]+")) {
            return false;
        }
        return mobile.matches("[0-9a-fA-F]+") && mobile.length() % 2 == 0;
    }

    /** The plain number; the text as it is when there is no key or it does not decrypt. */
    public static String decrypt(String mobile) {
        String key = ConfigManager2.getInstance().getString(MOBILE_KEY);
        if (TextUtils.isEmpty(key)) {
            return mobile;
        }
        try {
            String plain = AccountUtils.decrypt(mobile, key);
            return TextUtils.isEmpty(plain) ? mobile : plain;
        } catch (Exception e) {
            return mobile;
        }
    }
}
