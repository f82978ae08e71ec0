package com.zaltatro.framework.share.entity;

/**
 * A lyric card to share, as LyricShareHandler sends it: the saved card image (name), the song's
 * picture, the shared lines, the song's hash and its authors' ids.
 */
public class LyricShareEntity {
    /** The number of lyric lines on the card. */
    public int count;
    /** The path of the card image that is shared. */
    public String name;
    /** The shared lines, one a line. */
    public String desc;
    /** The song's singer or album picture. */
    public String imagePath;
    /** The song's hash. */
    public String songId;
    /** The ids of the song's authors. */
    public int[] ids;
}
