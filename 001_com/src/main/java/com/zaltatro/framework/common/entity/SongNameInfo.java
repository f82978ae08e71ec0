package com.zaltatro.framework.common.entity;

/**
 * A song's file name as the server sends it ("Singer - Song【note】"): SongTitleParser fills the
 * title (the name without its 【...】 notes) and the raw name; singer, song and note come from them.
 */
public class SongNameInfo {

    private static final String SEPARATOR = " - ";

    private String title;

    private String rawTitle;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRawTitle(String rawTitle) {
        this.rawTitle = rawTitle;
    }

    /** The name without its notes, e.g. "Singer - Song". */
    public String getTitle() {
        return title;
    }

    /** The part before " - ", or "" when the name has no singer. */
    public String getSingerName() {
        if (title == null) {
            return "";
        }
        int index = title.indexOf(SEPARATOR);
        return index < 0 ? "" : title.substring(0, index).trim();
    }

    /** The part after " - ", or the whole title when the name has no singer. */
    public String getSongName() {
        if (title == null) {
            return "";
        }
        int index = title.indexOf(SEPARATOR);
        return index < 0 ? title.trim() : title.substring(index + SEPARATOR.length()).trim();
    }

    /** The text of the first 【...】 note of the raw name, or "" when it has none. */
    public String getBracketText() {
        if (rawTitle == null) {
            return "";
        }
        int start = rawTitle.indexOf("【");
        int end = start < 0 ? -1 : rawTitle.indexOf("】", start);
        return end < 0 ? "" : rawTitle.substring(start + 1, end).trim();
    }
}
