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
}
