package com.zaltatro.common.base.ktvplayingbar;

/**
 * The karaoke mini playing bar as the karaoke player sees it: the bar hands itself to the player
 * (KtvPlayingCallback.setPlayingBar) when it binds.
 */
public interface KtvMiniBarListener {
}
