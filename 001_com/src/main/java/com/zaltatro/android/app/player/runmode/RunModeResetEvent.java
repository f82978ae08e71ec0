package com.zaltatro.android.app.player.runmode;

/**
 * Posted when the running mode is reset: the player page sets its run state back to 0.
 */
public class RunModeResetEvent {
}
