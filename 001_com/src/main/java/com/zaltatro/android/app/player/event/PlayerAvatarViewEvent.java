package com.zaltatro.android.app.player.event;

/**
 * The singer avatar view's state for the lyric animation (1 stops it, 2 starts it), and for the
 * states that hide the cover, how long to wait first (0 hides it at once).
 */
public class PlayerAvatarViewEvent {
    public final int type;
    public long delay;

    public PlayerAvatarViewEvent(int type) {
        this.type = type;
    }
}
