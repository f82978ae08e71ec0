package com.zaltatro.android.app.player.domain.content;

import com.zaltatro.android.app.player.domain.menu.PlayerQueueMenu;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The player page's content that follows the playing song. When the song changes, the content
 * shown for the song before (an open queue menu's position) is dropped.
 */
public class ContentManager {

    private static final ContentManager INSTANCE = new ContentManager();

    private String songHash;

    private ContentManager() {
    }

    public static ContentManager getInstance() {
        return INSTANCE;
    }

    public void onSongChanged() {
        String hash = PlaybackServiceUtil.getCurrentHash();
        if (hash != null && hash.equals(songHash)) {
            return;
        }
        songHash = hash;
        if (PlayerQueueMenu.hasInstance()) {
            PlayerQueueMenu.getInstance().dismiss();
        }
    }
}
