package com.zaltatro.android.app.player.state;

/**
 * A change of the player's state, by type; the like button handles types 11 and 14.
 */
public class PlayerStateEvent {
    private final int type;

    public PlayerStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
