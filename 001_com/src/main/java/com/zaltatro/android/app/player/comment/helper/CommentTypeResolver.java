package com.zaltatro.android.app.player.comment.helper;

/**
 * The comment type of the player's comment list: 3, a song's comments, which CommentListAdapter
 * counts as a song comment both for its strings (1 or 3) and for its tracking (2 or 3).
 */
public class CommentTypeResolver {

    public static final int TYPE_SONG = 3;

    private CommentTypeResolver() {
    }

    public static int getCommentType() {
        return TYPE_SONG;
    }
}
