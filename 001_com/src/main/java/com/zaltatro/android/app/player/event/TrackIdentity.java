package com.zaltatro.android.app.player.event;

public class TrackIdentity {

    private String name;

    private String hash;

    /**
     * Both fields are set only here; the class offers no way to change them.
     */
    public TrackIdentity(String name, String hash) {
        this.name = name;
        this.hash = hash;
    }

    /** The saved lyric file that the lyric search picked (the name given at construction). */
    public String getPath() {
        return name;
    }

    /** The picked lyric's id (the hash given at construction). */
    public String getLyricId() {
        return hash;
    }
}
