package com.zaltatro.android.musiczone.model;

/**
 * The music zone's data. The playlist page declares one Entry and reads nothing of it.
 */
public class MusicZoneModel {

    /** One music zone entry. */
    public static class Entry {
    }
}
