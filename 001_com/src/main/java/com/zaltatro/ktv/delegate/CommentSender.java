package com.zaltatro.ktv.delegate;

import com.zaltatro.ktv.android.request.RequestCallback;

/**
 * The sing module's comment sending: a comment on one of its works (the target), answered
 * through the callback.
 */
public abstract class CommentSender {

    public abstract void sendComment(long targetId, String content, RequestCallback requestCallback);
}
