package com.zaltatro.framework.lyric.entiy;

/**
 * Index starts at 0 and text is null until set; nothing checks either.
 */
public class LyricLine {

    /**
     * 行的index
     */
    private int index;

    /**
     * 当前行文本
     */
    private String text;

    /**
     * The song's hash and its lyric scan status, as the lyric scan status table keeps them
     */
    private String hash;
    private int status;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
