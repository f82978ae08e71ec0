package com.zaltatro.framework.lyric;

/**
 * 一个歌词文件的解析结果: 歌词内容和文件的信息(用于无效歌词上报)。
 */
public class LyricInfo {

    /** 解析出的歌词, 文件里没有歌词行时为null */
    public LyricData lyricContent;

    /** 歌词行数 */
    public int num;

    /** 文件的文本行数 */
    public int line;

    /** 文件大小(字节) */
    public long lyricSize;

    /** 文件名 */
    public String lyricName;

    /** 文件中 [hash:] 标签给出的歌曲hash */
    public String lyricHash;
}
