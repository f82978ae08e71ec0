package com.zaltatro.framework.lyric;

/**
 * 歌词加载的性能上报数据(LyricApmReporter 上报)。
 */
public class LyricDownloaderApm {

    /** 一次歌词加载的结果 */
    public static class LyricApm {
        public String lyricKey;
        /** SystemClock.elapsedRealtime() when the load started */
        public long startTime;
        public boolean success;
        /** The failure's LyricTag level, key and value */
        public int level;
        public String key;
        public String value;
        /** Where the load came from (7: the lyric search page) */
        public int sourceType;
        public String hash;
        public String lyricId;
        public String songName;
    }
}
