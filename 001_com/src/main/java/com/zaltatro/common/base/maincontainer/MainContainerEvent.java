package com.zaltatro.common.base.maincontainer;

/**
 * Tells the main page container about the player page above it: whether the container itself
 * shows (false while the player covers it), and whether the player page has paused or resumed.
 */
public class MainContainerEvent {

    public final boolean visible;
    public final boolean paused;

    public MainContainerEvent(boolean visible, boolean paused) {
        this.visible = visible;
        this.paused = paused;
    }
}
