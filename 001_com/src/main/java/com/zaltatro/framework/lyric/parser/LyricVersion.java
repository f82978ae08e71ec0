package com.zaltatro.framework.lyric.parser;

/**
 * Tells apart the three text variants that one lyric can carry.
 */
public enum LyricVersion {

    // 原始歌词
    Origin,

    // 翻译歌词
    Translation,

    // 音译歌词
    Transliteration
}
