package com.zaltatro.android.userCenter;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CacheManager;

/**
 * The user centre's copies of the logged-in user's data: the user info (cached by the user
 * centre and the user info screens) and the sections' live, karaoke and purchase summaries. They
 * are kept for the logged-in user only, so they go when that user logs out or has to log in
 * again.
 */
public class UserCenterHelper {
    private static final String[] CACHES = {
            "NewestUserCenterMainFragment", "UserCenterFXProduction", "UserCenterKTVProduction", "UserCenterMyGood"};

    /** Drops the cached user-centre data. */
    public static void reset() {
        Context context = KGCommonApplication.getContext();
        for (String name : CACHES) {
            CacheManager.open(context, name).clear();
        }
    }
}
