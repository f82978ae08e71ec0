package com.zaltatro.framework.lyric;

/**
 * 按歌词id加载到的一条搜索结果的歌词(LyricLoader 给出)。
 */
public class LyricLoadResult extends LyricResult {

    public LyricLoadResult(LyricData lyricData) {
        super(lyricData);
    }
}
