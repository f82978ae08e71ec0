package com.zaltatro.android.app.player.comment.draft;

/**
 * Asks the open comment list pages to close.
 */
public class CloseCommentEvent {
}
