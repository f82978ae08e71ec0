package com.zaltatro.android.app.player.runmode.runresult;

/**
 * Posted when a run ends and its result is to be shown on the player page.
 */
public class RunResultEvent {
}
