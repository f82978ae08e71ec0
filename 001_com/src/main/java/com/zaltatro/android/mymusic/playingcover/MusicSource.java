package com.zaltatro.android.mymusic.playingcover;

/**
 * A song of any of the app's song types (value), with what came with it (extra, such as its
 * download task) and its kind (type 1: local or cloud), as MusicConverter reads them.
 */
public class MusicSource {
    public Object value;
    public Object extra;
    public int type;
}
