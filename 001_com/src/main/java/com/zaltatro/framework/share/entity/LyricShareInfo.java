package com.zaltatro.framework.share.entity;

/**
 * A lyric share as the lyric screen starts it (ShareHelper.shareLyric): the song's title,
 * subtitle, hash and duration, the card's colours, style and whether it shows the cover, and the
 * type and source codes of the share statistics.
 */
public class LyricShareInfo extends LyricShareEntity {
    public String title;
    public String subtitle;
    public String hash;
    public long duration;
    public int[] colors;
    public boolean showCover;
    public int style;
    public String typeCode;
    public String sourceCode;
}
