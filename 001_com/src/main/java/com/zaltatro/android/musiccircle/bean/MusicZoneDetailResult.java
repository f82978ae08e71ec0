package com.zaltatro.android.musiccircle.bean;

import java.util.List;

/**
 * The answer of the music-zone detail request (read with Gson); status 1 when it went through,
 * then data holds one page of the song's users and how many there are in all.
 */
public class MusicZoneDetailResult {
    public int status;
    public int error_code;
    public Data data;

    public static class Data {
        public int total;
        public List<MusicZoneUserBean> list;
    }
}
