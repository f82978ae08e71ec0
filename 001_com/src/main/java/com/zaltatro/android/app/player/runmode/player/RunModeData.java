package com.zaltatro.android.app.player.runmode.player;

import java.io.Serializable;

/**
 * The run's latest statistics as RunModePlayer last read them, kept in CacheManager under
 * "run_mode_data" so a restarted screen still shows them.
 */
public class RunModeData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Pace per kilometre, as RunTimeFormatter writes it. */
    public String pace;
    /** Milliseconds the run has lasted. */
    public long elapsedTime;
    public int stepCount;
    /** Kilometres outdoors; the runner radio's value indoors. */
    public double distance;
}
