package com.zaltatro.android.app.player;

/**
 * The page type that the player page's view (PlayerView) is: nothing is called through it.
 */
public interface PlayerPage {
}
