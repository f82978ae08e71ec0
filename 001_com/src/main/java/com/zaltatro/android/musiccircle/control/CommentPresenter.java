package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.bean.DynamicParam;

/**
 * Runs the comment thread of one music-zone post or user status for its detail page: the paged
 * list, sending and deleting comments, and deleting the status itself.
 */
public interface CommentPresenter {

    /** The post's own details are not at hand: the page shows the post that this param names. */
    void setDynamicParam(DynamicParam param);

    /** Loads the first page of the thread commentid, in place of what the list shows. */
    void requestComments(long commentid);

    /** Appends the next page, unless one is on its way or the last page was not full. */
    void loadMore();

    /**
     * Sends content to the thread commentid of the post fileid owned by userid; refuserId is the
     * id of the comment answered, 0 for none. sendEntity is what the list shows once it is sent.
     */
    void sendComment(CommentEntity sendEntity, KGMusic music, long fileid, long commentid,
            long userid, long refuserId, String content);

    /** Deletes one of the user's own comments from the thread of the post fileid. */
    void deleteComment(CommentEntity entity, long fileid);

    /** Deletes the user's own status (its id and status type). */
    void deleteDynamic(int statusId, int type);

    void release();
}
