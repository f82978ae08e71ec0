package com.zaltatro.common.userCenter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.StringUtils;

/**
 * Values of the user centre's stored users: the play mode type a friend row holds as text, and
 * the extra info kept per user beside the friend table.
 */
public class UserCenterUtil {

    private static final String EXTRA_INFO_CACHE = "user_center_extra_info";

    /** The mode type written as a number; 2 (the default type) when it is not one. */
    public static int getModeType(String playModeType) {
        return StringUtils.parseInt(playModeType, 2);
    }

    /** Keeps the user's extra info; an empty one replaces what was kept. */
    public static void updateUserInfo(long userId, String extraInfo) {
        if (userId <= 0) {
            return;
        }
        CacheManager.open(KGCommonApplication.getContext(), EXTRA_INFO_CACHE)
                .putString(String.valueOf(userId), extraInfo == null ? "" : extraInfo);
    }
}
