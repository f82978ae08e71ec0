package com.zaltatro.android.app;

import android.app.Activity;

import com.zaltatro.android.app.player.OldPlayerFragment;
import com.zaltatro.android.share.countersign.event.PlaylistShowEvent;

import de.greenrobot.event.EventBus;

/**
 * Opens pages that the player page hands on to: the play (cover) mode choice and the play queue.
 */
public class AppPageJumper {

    private AppPageJumper() {
    }

    /**
     * Opens the cover mode choice of the player page; the menu marks the mode in use itself.
     * source says where it was asked from (1: the player menu), selected the mode the asker saw.
     */
    public static void openPlayModeSetting(OldPlayerFragment fragment, int source, int selected) {
        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        fragment.showPlayModeMenu();
    }

    /** Shows the play queue, as the player's playlist button does. */
    public static void openPlayQueue(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        EventBus.getDefault().post(new PlaylistShowEvent());
    }
}
