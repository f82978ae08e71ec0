package com.zaltatro.android.netmusic.bills.comment.model;

/**
 * Posted by the comment list when a comment is added or removed and when the list closes, so that
 * pages showing the commented playlist refresh its counts. childrenId is the comment target; for a
 * playlist it is the special id.
 */
public class BillCommentEvent {
    public final String code;
    public final String childrenId;
    /** The playlist's special id when the target is one (a numeric childrenId), else 0. */
    public final int specialId;
    /** The target's comment count after the change; -1 when the event carries none. */
    public int commentCount = -1;
    public boolean added;

    public BillCommentEvent(String code, String childrenId) {
        this.code = code;
        this.childrenId = childrenId;
        int id = 0;
        try {
            id = Integer.parseInt(childrenId);
        } catch (NumberFormatException e) {
            // not a playlist target
        }
        this.specialId = id;
    }

    public void setCount(int count) {
        this.commentCount = count;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
