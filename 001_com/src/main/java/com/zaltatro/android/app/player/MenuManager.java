package com.zaltatro.android.app.player;

import android.widget.PopupWindow;

import com.zaltatro.android.app.player.domain.menu.QualityMenu;
import com.zaltatro.android.app.player.domain.menu.SpeedMenu;
import com.zaltatro.android.app.player.domain.menu.TimerMenu;

/**
 * Keeps the player page's function menu and the quality, timer and speed menus opened from it;
 * the page closes each of them on its own when it hides its menus.
 */
public class MenuManager {

    private static MenuManager instance;

    private PopupWindow menu;

    public static boolean hasInstance() {
        return instance != null;
    }

    public static MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    public boolean isShowing() {
        return menu != null && menu.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            menu.dismiss();
        }
        menu = null;
    }

    public void dismissQualityMenu() {
        if (QualityMenu.hasInstance()) {
            QualityMenu.getInstance().dismiss();
        }
    }

    public void dismissTimerMenu() {
        if (TimerMenu.hasInstance()) {
            TimerMenu.getInstance().dismiss();
        }
    }

    public void dismissSpeedMenu() {
        if (SpeedMenu.hasInstance()) {
            SpeedMenu.getInstance().dismiss();
        }
    }
}
