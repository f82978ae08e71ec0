package com.zaltatro.android.common.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The local songs sorted by pinyin for a letter index: the songs, the same songs with a header
 * entry before each letter's section, and each letter's header position in that list.
 */
public class SongLetterIndex {
    private ArrayList<KGSong> songs;
    private ArrayList<KGSong> indexedSongs;
    private HashMap<String, Integer> letterPositions;

    public void setSongs(ArrayList<KGSong> songs) {
        this.songs = songs;
    }

    public void setIndexedSongs(ArrayList<KGSong> indexedSongs) {
        this.indexedSongs = indexedSongs;
    }

    public void setLetterPositions(HashMap<String, Integer> letterPositions) {
        this.letterPositions = letterPositions;
    }
}
