package com.zaltatro.android.app.player.helper.lyric;

import android.os.Bundle;

/**
 * A load of the playing song's details for the player menu: what the page asks for (hash, track
 * name, album id) and what was found (album and singer names).
 */
public class LyricLoadRequest {

    public final String hash;
    public final String trackName;
    public final int albumId;

    public String albumName;
    public String singerName;

    public LyricLoadRequest(Bundle data) {
        this.hash = data != null ? data.getString("hash") : null;
        this.trackName = data != null ? data.getString("track_name") : null;
        this.albumId = data != null ? data.getInt("album_id") : 0;
    }
}
