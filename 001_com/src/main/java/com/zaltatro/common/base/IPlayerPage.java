package com.zaltatro.common.base;

/**
 * The player page as the frame sees it.
 */
public interface IPlayerPage {

    /** Whether the player page shows and its activity is in front. */
    boolean isPlayerActive();
}
