package com.zaltatro.android.app.player.comment.helper;

import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;

/**
 * The badge helper that the player's comment lists (PlayerCommentAdapter2) binds its rows' VIP badges with: one shared
 * instance, so the badge drawables are loaded once for every list that uses it.
 */
public class PlayerCommentHelper extends UserBadgeHelper {

    private static final PlayerCommentHelper INSTANCE = new PlayerCommentHelper();

    private PlayerCommentHelper() {
    }

    public static PlayerCommentHelper getInstance() {
        return INSTANCE;
    }
}
