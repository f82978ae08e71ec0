/*
 * Keeps one lazily created, process-wide holder of song lists, listen-song lists and wrapper
 * lists, each keyed by a hash string. This lets one caller park a batch under a key for another
 * caller to collect later. Each put appends to any list already stored under that key. Each take
 * returns the list and removes the key, so a batch is handed out once.
 */
package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class SongListCache {

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built instance
     * to every thread.
     */
    private static volatile SongListCache instance;
    private HashMap<String, ArrayList<KGSong>> pendingListenSongs = new HashMap<String, ArrayList<KGSong>>();
    private HashMap<String, ArrayList<KGSong>> pendingSongs = new HashMap<String, ArrayList<KGSong>>();
    private HashMap<String, ArrayList<KGMusicWrapper>> pendingWrappers = new HashMap<String, ArrayList<KGMusicWrapper>>();
    private HashMap<String, ArrayList<SingerAlbum>> singerAlbums = new HashMap<String, ArrayList<SingerAlbum>>();

    public static SongListCache getInstance() {
        if (instance == null) {
            synchronized (SongListCache.class) {
                if (instance == null) {
                    instance = new SongListCache();
                }
            }
        }

        return instance;
    }

    private SongListCache() {
    }

    /**
     * Ignored when the hash is empty or the array is null or empty; duplicates are kept, so
     * putting [a, b] and then [b] stores [a, b, b].
     */
    public void putPendingSongs(String hash, KGSong[] songs) {
        if (!TextUtils.isEmpty(hash) && songs != null && songs.length > 0) {
            ArrayList<KGSong> value = pendingSongs.get(hash);
            if (value == null) {
                value = new ArrayList<KGSong>();
                pendingSongs.put(hash, value);
            }

            for (KGSong s : songs) {
                value.add(s);
            }
        }
    }

    /**
     * Returns null for an empty hash or for a key with nothing stored; the key is removed on every
     * non-empty hash, so a second call with the same hash returns null.
     */
    public ArrayList<KGSong> takePendingSongs(String hash) {
        ArrayList<KGSong> values = null;
        if (!TextUtils.isEmpty(hash)) {
            values = pendingSongs.get(hash);
            pendingSongs.remove(hash);
        }

        return values;
    }

    /**
     * Same append rules as putPendingSongs, but into the separate listen-song map, so the two
     * kinds never mix under one key.
     */
    public void putListenSongs(String hash, KGSong[] songs) {
        if (!TextUtils.isEmpty(hash) && songs != null && songs.length > 0) {
            ArrayList<KGSong> value = pendingListenSongs.get(hash);
            if (value == null) {
                value = new ArrayList<KGSong>();
                pendingListenSongs.put(hash, value);
            }

            for (KGSong s : songs) {
                value.add(s);
            }
        }
    }

    public ArrayList<KGSong> takeListenSongs(String hash) {
        ArrayList<KGSong> values = null;
        if (!TextUtils.isEmpty(hash)) {
            values = pendingListenSongs.get(hash);
            pendingListenSongs.remove(hash);
        }

        return values;
    }

    /**
     * Same append rules for wrappers, in their own map.
     */
    public void putWrappers(String hash, KGMusicWrapper[] wrappers) {
        if (!TextUtils.isEmpty(hash) && wrappers != null && wrappers.length > 0) {
            ArrayList<KGMusicWrapper> value = pendingWrappers.get(hash);

            if (value == null) {
                value = new ArrayList<KGMusicWrapper>();
                pendingWrappers.put(hash, value);
            }

            for (KGMusicWrapper w : wrappers) {
                value.add(w);
            }
        }
    }

    /**
     * One-shot like takePendingSongs: returns null for an empty or unknown hash and clears the
     * key.
     */
    public ArrayList<KGMusicWrapper> takeWrappers(String hash) {
        ArrayList<KGMusicWrapper> values = null;
        if (!TextUtils.isEmpty(hash)) {
            values = pendingWrappers.get(hash);
            pendingWrappers.remove(hash);
        }

        return values;
    }
}
