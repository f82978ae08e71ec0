package com.zaltatro.android.app.player;

import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.helper.CoverAnimationUtil;

/**
 * The player page's shared resources, let go when the page's view is destroyed: the cached cover
 * bitmaps and the lyric animation state.
 */
public class PlayerResources {

    private PlayerResources() {
    }

    public static void release() {
        PlayerConfig.clearBitmapCache();
        CoverAnimationUtil.stop();
    }
}
