package com.zaltatro.android.app.player;

import java.lang.ref.WeakReference;

/**
 * The player page's bottom entry (the lyric menu bar): a tap opens the player menu. It is bound to
 * the page on the first tap.
 */
public class PlayerEntryManager {

    private static PlayerEntryManager instance;

    private final WeakReference<OldPlayerFragment> fragmentRef;

    private PlayerEntryManager(OldPlayerFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public static boolean isInitialized() {
        return instance != null && instance.fragmentRef.get() != null;
    }

    public static void init(OldPlayerFragment fragment) {
        instance = new PlayerEntryManager(fragment);
    }

    public static PlayerEntryManager getInstance() {
        return instance;
    }

    /** Opens the player menu; withAnim slides it in (the menu always animates its way in). */
    public void show(boolean withAnim) {
        OldPlayerFragment fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAlive() || !PlayerMenuHandler.hasInstance()) {
            return;
        }
        if (!PlayerMenuHandler.getInstance().isMenuShowing()) {
            PlayerMenuHandler.getInstance().showMenu();
        }
    }
}
