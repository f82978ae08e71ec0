/*
 * Maps a provider authority that starts with com.zaltatro.android onto com.zaltatro.viper and logs
 * the result; for example, com.zaltatro.android.db becomes com.zaltatro.viper.db. Null, empty or
 * other authorities come back unchanged.
 */
package com.zaltatro.common.app;

import android.text.TextUtils;
import android.util.Log;

/**
 * 根据当前包名替换Provider的authority
 */
public class ProviderAuthority {
    public static String getProviderAuthority(String authority) {
        String newAuthority = authority;
        if (!"com.zaltatro.viper".equals("com.zaltatro.android")) {
            if (!TextUtils.isEmpty(authority) && (authority.startsWith("com.zaltatro.android"))) {
                newAuthority = authority.replace("com.zaltatro.android", "com.zaltatro.viper");
            }
        }
        Log.d("KGPackage", "getProviderAuthority() newAuthority: " + newAuthority);
        return newAuthority;
    }
}
