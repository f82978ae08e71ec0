/*
 * Playback record that reports how long a video actually played: the time from buffering start to
 * the last play, minus the pause time from an attached PlaybackPauseInfo.
 */
package com.zaltatro.android.app.fanxing.spv.cache;

import com.zaltatro.framework.statistics.easytrace.entity.PlaybackRecord;

@SuppressWarnings({"WeakerAccess"})
public class TimedPlaybackRecord extends PlaybackRecord {

    private PlaybackPauseInfo pauseInfo = null;

    public long getPlayDuration() {

        long endPlaying = getLastPlayed();
        long start = getBufferTime();
        long duration;

        // A last-played value below 1 means playback has not ended, so the current time is used
        // instead; buffer 1000, last played 9000 and 2000 paused gives 6000.
        if (endPlaying < 1)
            duration = System.currentTimeMillis() - start;
        else
            duration = endPlaying - start;

        duration -= (pauseInfo == null ? 0 : pauseInfo.getPauseDuration());

        return duration;
    }

    public void setPauseInfo(PlaybackPauseInfo pauseInfo) {
        this.pauseInfo = pauseInfo;
    }
}
