package com.zaltatro.android.app.player.comment.helper;

import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;

/**
 * The badge helper that a user's song comments (SongUserCommentAdapter) binds its rows' VIP badges with: one shared
 * instance, so the badge drawables are loaded once for every list that uses it.
 */
public class ShareHelper extends UserBadgeHelper {

    private static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    public static ShareHelper getInstance() {
        return INSTANCE;
    }
}
