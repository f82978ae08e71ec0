package com.zaltatro.android.app.common.comment.entity;

import java.util.ArrayList;

/**
 * One page of the users who liked a comment, with the like count, as the supporter requests parse
 * it. Status 1 is a success.
 */
public class CommentCountEvent {
    public int status;
    public int errorCode;
    public int childrenId;
    public int currentPage;
    /** The page size the page was asked for. */
    public int pageSize;
    public int extra;
    /** How many users liked the comment in all. */
    public int count;
    public ArrayList<CommentSubmitData> supporters;

    public boolean isListEmpty() {
        return supporters == null || supporters.isEmpty();
    }

    /** Whether pages after this one hold more of the count. */
    public boolean hasNextPage() {
        return currentPage * pageSize < count;
    }
}
