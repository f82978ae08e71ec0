package com.zaltatro.android.app.player.domain.menu;

import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * A popup menu of the player page. The menu of a kind that is open is the instance that its
 * class's getInstance answers; the page asks it whether it shows and closes it (back key, leaving
 * the page), directly or through PlayerPopupManager / MenuManager.
 */
public abstract class PlayerPopupMenu {

    private static final Map<Class<?>, PlayerPopupMenu> instances = new HashMap<>();

    private PopupWindow window;

    protected static boolean has(Class<? extends PlayerPopupMenu> type) {
        return instances.containsKey(type);
    }

    protected static <T extends PlayerPopupMenu> T get(Class<T> type) {
        return type.cast(instances.get(type));
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /** Closes the menu and lets the next one of its kind take the instance. */
    public void dismiss() {
        if (isShowing()) {
            window.dismiss();
        }
        window = null;
        if (instances.get(getClass()) == this) {
            instances.remove(getClass());
        }
    }
}
