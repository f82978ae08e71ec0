package com.zaltatro.framework.service;

import android.content.Context;

/**
 * Keeps which player the music plays on (1: the local player, as KGPlayerManager stores when it
 * switches back from a DLNA renderer).
 */
public class PlayerModeStore {

    private static final String PREFS_NAME = "player_mode";

    private static final String KEY_MODE = "player_mode";

    public static void save(Context context, int mode) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_MODE, mode).apply();
    }
}
