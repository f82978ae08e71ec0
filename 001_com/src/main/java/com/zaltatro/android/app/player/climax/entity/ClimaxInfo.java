package com.zaltatro.android.app.player.climax.entity;

/** The climax (chorus) range of one song, in milliseconds from its start. */
public class ClimaxInfo {
    private int audioId;
    private String hash;
    private long startTime;
    private long endTime;

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
