package com.zaltatro.android.app.player;

import com.zaltatro.android.app.player.domain.menu.PlayerMoreMenu;
import com.zaltatro.android.app.player.domain.menu.PlayerShareMenu;

/**
 * Handles the playing song's change for the popups that show the song: the share and more menus
 * close, as they were about the song before. It is there while such a menu is open.
 */
public class MetaChangeHandler {

    private static final MetaChangeHandler INSTANCE = new MetaChangeHandler();

    private MetaChangeHandler() {
    }

    public static boolean hasInstance() {
        return PlayerShareMenu.hasInstance() || PlayerMoreMenu.hasInstance();
    }

    public static MetaChangeHandler getInstance() {
        return INSTANCE;
    }

    public void onMetaChanged() {
        if (PlayerShareMenu.hasInstance()) {
            PlayerShareMenu.getInstance().dismiss();
        }
        if (PlayerMoreMenu.hasInstance()) {
            PlayerMoreMenu.getInstance().dismiss();
        }
    }
}
