package com.zaltatro.framework.lyric4.cell;

/**
 * 歌词控件里的一行(一格): 行号和文字。
 */
public class LyricCell {

    public final int row;
    public final String text;

    public LyricCell(int row, String text) {
        this.row = row;
        this.text = text;
    }
}
