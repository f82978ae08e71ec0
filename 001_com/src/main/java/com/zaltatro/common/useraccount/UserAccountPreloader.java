package com.zaltatro.common.useraccount;

import com.zaltatro.common.environment.UserVipHelper;

/**
 * Reads the stored login account once at start, off the main thread (AppInitializer), so that the
 * screens' first account checks find it loaded.
 */
public class UserAccountPreloader {

    private UserAccountPreloader() {
    }

    public static void preload() {
        UserVipHelper.getLoginInfo();
    }
}
