package com.zaltatro.android.musiccircle.bean;

/**
 * The answer of the music-zone detail request (read with Gson); status 1 when it went through.
 */
public class MusicZoneDetailResult {
    public int status;
}
