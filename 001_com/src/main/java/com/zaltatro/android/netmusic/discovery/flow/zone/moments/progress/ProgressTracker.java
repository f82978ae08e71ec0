/*
 * Adds up forward playback progress and ignores backward jumps.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.progress;

/**
 * 累计播放进度的增量
 */
public class ProgressTracker {
    private int lastProgress;
    public int total;

    public void advance(int progress) {
        // Only increases count: advance(10) then advance(30) gives total 30; advance(5) adds 0 but
        // moves the baseline, so advance(15) then adds 10.
        total += Math.max(progress - lastProgress, 0);
        lastProgress = progress;
    }

    public void setLastProgress(int progress) {
        // Moves the baseline without changing total, for example after a seek.
        lastProgress = progress;
    }

    public void reset() {
        lastProgress = 0;
        total = 0;
    }
}
