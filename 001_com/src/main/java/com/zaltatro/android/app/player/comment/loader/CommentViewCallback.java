/*
 * Receives CommentPageLoader's results: initHandler before delivery, a loaded page or new-comment
 * tip, the top comment, and a failure flagged true for top-comment loads.
 */
package com.zaltatro.android.app.player.comment.loader;

import com.zaltatro.android.app.common.comment.entity.CommentCountEvent;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;

public interface CommentViewCallback {
    void initHandler();

    void onCommentsLoaded(CommentCountEvent event);

    void showNewCommentTip(int count);

    void clearInputIfNeeded(boolean clear);

    void onTopCommentLoaded(CommentEntity comment);
}
