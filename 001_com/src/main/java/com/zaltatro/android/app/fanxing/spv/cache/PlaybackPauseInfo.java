package com.zaltatro.android.app.fanxing.spv.cache;

/**
 * Accumulates how long a video playback has been paused, so TimedPlaybackRecord can subtract
 * it from the wall-clock play time. A pause still open is counted up to now.
 */
public class PlaybackPauseInfo {
    private long pausedTotal;
    private long pauseStart;

    public void onPause() {
        if (pauseStart == 0) {
            pauseStart = System.currentTimeMillis();
        }
    }

    public void onResume() {
        if (pauseStart != 0) {
            pausedTotal += System.currentTimeMillis() - pauseStart;
            pauseStart = 0;
        }
    }

    public long getPauseDuration() {
        long open = pauseStart == 0 ? 0 : System.currentTimeMillis() - pauseStart;
        return pausedTotal + open;
    }
}
