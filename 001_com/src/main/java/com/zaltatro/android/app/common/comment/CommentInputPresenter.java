/*
 * Holds the comment input's reply state: a numeric mode, the comment being replied to, a fallback
 * comment and the listener that receives sends. notifySend passes the text and post type to that
 * listener together with the comment that getEntity chooses. getEntity prefers the current comment
 * and uses the fallback only while the host reports exactly one comment in its list.
 */
package com.zaltatro.android.app.common.comment;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * 评论区输入
 * @see CommentEntity
 * @see CommentKeyboardDelegate.SendListener
 * @see CommentHost.ListSizeProvider
 */
public class CommentInputPresenter implements CommentStateHolder.Presenter {

    protected CommentKeyboardDelegate.SendListener sendListener;
    /**
     * Starts at 1; only 3 counts as reply mode.
     */
    private int state = 1;
    private CommentEntity currentEntity;
    private CommentEntity fallbackEntity;
    private CommentHost.ListSizeProvider host;

    public CommentInputPresenter(CommentHost.ListSizeProvider host) {
        this.host = host;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void setState(int mode) {
        this.state = mode;
    }

    @Override
    public boolean isReplyMode() {
        return state == 3;
    }

    @Override
    public void setSendListener(CommentKeyboardDelegate.SendListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public void notifySend(String content, int type) {
        // Without a listener the send is dropped.
        if (sendListener != null) {
            sendListener.onSend(getEntity(), content, type);
        }
    }

    @Override
    public void setCurrentEntity(CommentEntity entity) {
        this.currentEntity = entity;
    }

    @Override
    public void setFallbackEntity(CommentEntity entity) {
        this.fallbackEntity = entity;
    }

    @Override
    public CommentEntity getEntity() {
        // Example: with no current comment, a one-comment list gives the fallback, while a list of
        // zero or two comments gives null.
        return currentEntity == null && (host.getListSize() == 1) ? fallbackEntity : currentEntity;
    }

    @Override
    public boolean hasNoCurrentEntity() {
        return currentEntity == null;
    }

    @Override
    public void clearCurrentEntity() {
        this.currentEntity = null;
    }

    @Override
    public CommentEntity getCurrentEntity() {
        return currentEntity;
    }
}
