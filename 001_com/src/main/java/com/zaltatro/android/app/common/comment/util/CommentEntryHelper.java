package com.zaltatro.android.app.common.comment.util;

import android.os.Bundle;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Opens a comment of the playing song (one the player's recommend panel shows) on its detail
 * page, under the song comments' code.
 */
public class CommentEntryHelper {

    /** The comment code of song comments, as the player page's comment list uses it. */
    private static final String SONG_COMMENT_CODE = "fc4be23b4e972707f36b8a828a93ba8a";

    private CommentEntryHelper() {
    }

    public static void openComments(DelegateFragment fragment, CommentEntity comment) {
        if (fragment == null || comment == null) {
            return;
        }
        CommentDetailFragment.openCommentDetail(SONG_COMMENT_CODE, fragment, comment, 3,
                PlaybackServiceUtil.getCurrentHash(), PlaybackServiceUtil.getCurrentSongName(), null,
                new Bundle(), false);
    }
}
