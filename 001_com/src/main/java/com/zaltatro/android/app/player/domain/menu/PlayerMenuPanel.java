package com.zaltatro.android.app.player.domain.menu;

import com.zaltatro.android.app.player.cover.PlayerUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A slide-up panel of the player page. Its panel is a ScrollMenu like the page's main menu
 * (PlayerMenuHandler); while it shows, the page hands it the new page colour whenever the cover
 * colour changes. The panel of a kind that is open is the instance its class's getInstance answers.
 */
public abstract class PlayerMenuPanel {

    private static final Map<Class<?>, PlayerMenuPanel> instances = new HashMap<>();

    private ScrollMenu panel;

    protected static boolean has(Class<? extends PlayerMenuPanel> type) {
        return instances.containsKey(type);
    }

    protected static <T extends PlayerMenuPanel> T get(Class<T> type) {
        return type.cast(instances.get(type));
    }

    public boolean isShowing() {
        return PlayerUtils.isVisible(panel);
    }

    public void setPanelBackground(int bgColor) {
        panel.setPanelBackground(bgColor);
    }
}
