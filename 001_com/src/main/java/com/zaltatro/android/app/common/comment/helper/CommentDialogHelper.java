package com.zaltatro.android.app.common.comment.helper;

import android.os.Parcelable;

import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Opens a song's comments from a row menu given the song's mix id: CommentMenuHelper.openComments
 * with the id as the traced sn.
 */
public class CommentDialogHelper {

    public static void showComments(AbsFrameworkFragment fragment, String hash, long mixId, int musicType,
                                    String localSource, String publicSource, Parcelable song) {
        CommentMenuHelper.openComments(fragment, hash, String.valueOf(mixId), musicType, localSource,
                publicSource, song);
    }
}
