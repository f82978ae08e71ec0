package com.zaltatro.framework.lyric;

/**
 * 一首歌加载到的歌词(LyricLoader 给出)。
 */
public class LyricResult {

    /** 解析出的歌词 */
    public LyricData lyricData;

    public LyricResult(LyricData lyricData) {
        this.lyricData = lyricData;
    }
}
