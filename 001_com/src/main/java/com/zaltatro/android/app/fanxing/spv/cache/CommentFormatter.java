package com.zaltatro.android.app.fanxing.spv.cache;

import java.io.Serializable;

/**
 * A list entry's comment info: the tag it is counted under (the MV hash) and its comment count,
 * -1 when the list gave none.
 */
public class CommentFormatter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String tag;
    private final int count;

    private CommentFormatter(String tag, int count) {
        this.tag = tag;
        this.count = count;
    }

    public static CommentFormatter format(String tag, int count) {
        return new CommentFormatter(tag, count);
    }

    /** The tag of the info, or null when there is none. */
    public static String tagOf(CommentFormatter info) {
        return info == null ? null : info.tag;
    }

    public int getCount() {
        return count;
    }
}
