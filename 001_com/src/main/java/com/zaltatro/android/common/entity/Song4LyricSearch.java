package com.zaltatro.android.common.entity;

import android.text.SpannableStringBuilder;

/**
 * Song with a lyric line index and styled lyric text for search results, both held in this class's
 * own fields.
 */
public class Song4LyricSearch extends KGSong {

    private int lyricIndex;
    private SpannableStringBuilder lyricText;

    public SpannableStringBuilder getLyricText() {
        return lyricText;
    }

    public void setLyricText(SpannableStringBuilder lyricText) {
        this.lyricText = lyricText;
    }

    public int getLyricIndex() {
        return lyricIndex;
    }

    public void setLyricIndex(int index) {
        this.lyricIndex = index;
    }

    /**
     * Passes a null source to the KGSong constructor. Only subclasses and this package can create
     * instances.
     */
    protected Song4LyricSearch() {
        super((String) null);
    }
}
