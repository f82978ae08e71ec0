package com.zaltatro.android.app.player;

import com.zaltatro.android.app.player.domain.menu.PlayerMoreMenu;
import com.zaltatro.android.app.player.domain.menu.PlayerShareMenu;

/**
 * Handles the playing song's change for the popups that show the song: the share and more menus
 * close, as they were about the song before. It exists while such a menu is open.
 */
public class MetaChangeHandler {

    private static MetaChangeHandler instance;

    private MetaChangeHandler() {
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static MetaChangeHandler getInstance() {
        return instance;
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
