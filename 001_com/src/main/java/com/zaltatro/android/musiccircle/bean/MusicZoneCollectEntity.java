package com.zaltatro.android.musiccircle.bean;

/**
 * The answer to collecting a music-zone song: status 1 when it went through.
 */
public class MusicZoneCollectEntity {
    public int status;
}
