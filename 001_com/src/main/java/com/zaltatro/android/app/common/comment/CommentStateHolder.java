package com.zaltatro.android.app.common.comment;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * The state of a comment input bar: whether it replies to a comment, to which one, and where the
 * text goes when it is sent.
 */
public interface CommentStateHolder {

    interface Presenter {
        /** The bar's views are set up again. */
        void onReset();

        /** The input state; 3 is the reply mode. */
        void setState(int state);

        boolean isReplyMode();

        void setSendListener(CommentKeyboardDelegate.SendListener sendListener);

        /** Hands the text to the send listener, with the comment it replies to. */
        void notifySend(String content, int type);

        void setCurrentEntity(CommentEntity entity);

        /** The comment a reply goes to when none was chosen and the page lists only one. */
        void setFallbackEntity(CommentEntity entity);

        CommentEntity getEntity();

        boolean hasNoCurrentEntity();

        void clearCurrentEntity();

        CommentEntity getCurrentEntity();
    }
}
