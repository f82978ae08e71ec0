package com.zaltatro.android.app.player.runmode;

/** The running mode's countdown: 0 when it was cancelled, 1 when it ended and the run starts. */
public class RunModeEvent {

    public final int state;

    public RunModeEvent(int state) {
        this.state = state;
    }
}
