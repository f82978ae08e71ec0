/*
 * Sends a comment by passing the presenter's entity, the text, the attachment path and the number
 * to the send listener cast to EqCommentBar.OnSendListener; with no listener set nothing happens.
 */
package com.zaltatro.android.app.eq.comment;

import com.zaltatro.android.app.common.comment.CommentHost;
import com.zaltatro.android.app.common.comment.CommentInputPresenter;

public class EqCommentPresenter extends CommentInputPresenter {
    public EqCommentPresenter(CommentHost.ListSizeProvider listSizeProvider) {
        super(listSizeProvider);
    }

    public void send(String str, String str2, int i) {
        EqCommentBar.OnSendListener onSendListener = (EqCommentBar.OnSendListener) this.sendListener;
        if (onSendListener != null) {
            onSendListener.onSend(getEntity(), str, str2, i);
        }
    }
}
