/*
 * Keeps songs per tempo in a static map, with each entry holding its song list and a saved play
 * index. Pages are appended only in order, and RunningRadioPlayerHelper relies on this when it
 * asks for the next offset.
 */
package com.zaltatro.android.netmusic.radio.runner;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RunningSongsCache {
    private static Map<Integer, SongCacheEntry> caches = new HashMap<Integer, SongCacheEntry>();

    public static SongCacheEntry getCache(int bpm) {
        return caches.get(bpm);
    }

    public static void setCacheIndex(int bpm, int index) {
        SongCacheEntry entry = caches.get(bpm);
        // An index of 0 and values past the list are ignored, so a stored index is always a
        // position inside the list.
        if (entry != null && entry.getSongs() != null && entry.getSongs().size() > 0
                && index > 0 && index < entry.getSongs().size()) {
            entry.setIndex(index);
        }
    }

    public static boolean addToCache(int bpm, int offset, List<KGSong> songs) {
        SongCacheEntry entry = caches.get(bpm);
        // The entry is created even when the page is then rejected.
        if (entry == null) {
            entry = new SongCacheEntry(bpm);
            caches.put(bpm, entry);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("RunningSongsCache", "size=" + entry.size() + "    offset:" + offset);
        }
        // A page is accepted only when its offset equals the current size. With 20 songs, offset
        // 20 is appended and offset 0 is refused, so the same page is not added twice.
        if (entry.size() == offset) {
            entry.getSongs().addAll(songs);
            return true;
        }
        return false;
    }

    public static class SongCacheEntry {
        private int id;
        private boolean hasMore = false;
        private int index = 0;
        private List<KGSong> songs = new ArrayList<KGSong>();

        public SongCacheEntry(int id) {
            this.id = id;
        }

        public int size() {
            return songs != null ? songs.size() : 0;
        }

        public List<KGSong> getSongs() {
            return songs;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
