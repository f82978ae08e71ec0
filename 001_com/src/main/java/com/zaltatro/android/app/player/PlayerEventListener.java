package com.zaltatro.android.app.player;

/**
 * A second controller of the player page that is told to refresh when the media store changes.
 */
public interface PlayerEventListener {

    void refresh();
}
