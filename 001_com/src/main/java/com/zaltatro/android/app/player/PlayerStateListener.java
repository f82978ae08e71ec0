package com.zaltatro.android.app.player;

import com.zaltatro.android.app.player.view.PlayerMode;

/**
 * Told by the {@link PlayerController} when the player's mode changes ("Normal", "Radio",
 * "KuqunMode") and whether the page may scroll on to the next song.
 */
public interface PlayerStateListener {

    void setPlayerMode(@PlayerMode String mode);

    void setCanScrollNext(boolean canScrollNext);
}
