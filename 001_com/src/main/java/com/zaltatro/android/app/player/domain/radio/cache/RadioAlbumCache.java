package com.zaltatro.android.app.player.domain.radio.cache;

import java.util.HashMap;
import java.util.Map;

/** The album image url of each radio album, kept for the process once it is known. */
public class RadioAlbumCache {

    private static final Map<String, String> URLS = new HashMap<>();

    public static synchronized String get(String albumId) {
        return URLS.get(albumId);
    }

    public static synchronized void put(String albumId, String url) {
        URLS.put(albumId, url);
    }
}
