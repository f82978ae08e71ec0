package com.zaltatro.android.app.player;

import android.widget.PopupWindow;

import com.zaltatro.android.app.player.domain.menu.LyricStyleMenu;
import com.zaltatro.android.app.player.domain.menu.MoreMenu;
import com.zaltatro.android.app.player.domain.menu.PlayModeMenu;

/**
 * Keeps the player page's popups: its own popup window and the lyric-style, play-mode and "more"
 * menus, which the page closes through it one by one (back key) or all at once when the lyric
 * views change (reset).
 */
public class PlayerPopupManager {

    private static PlayerPopupManager instance;

    private PopupWindow popup;

    public static boolean hasInstance() {
        return instance != null;
    }

    public static PlayerPopupManager getInstance() {
        if (instance == null) {
            instance = new PlayerPopupManager();
        }
        return instance;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    public void dismissLyricStyleMenu() {
        if (LyricStyleMenu.hasInstance()) {
            LyricStyleMenu.getInstance().dismiss();
        }
    }

    public void dismissPlayModeMenu() {
        if (PlayModeMenu.hasInstance()) {
            PlayModeMenu.getInstance().dismiss();
        }
    }

    public void dismissMoreMenu() {
        if (MoreMenu.hasInstance()) {
            MoreMenu.getInstance().dismiss();
        }
    }

    /** Closes every popup; the page calls it when the lyric views are rebuilt. */
    public void reset() {
        dismiss();
        dismissLyricStyleMenu();
        dismissPlayModeMenu();
        dismissMoreMenu();
    }
}
