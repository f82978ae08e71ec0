/*
 * Message-center actions the host calls through KtvTargetManager.getMessageDelegate. removeMessage
 * and markRead address a message by its long customId, while opening, replying and sending take
 * the MsgEntity itself. Page-opening calls take the fragment to open from, and sendMessage reports
 * its outcome through a RequestCallback rather than a return value.
 */
package com.zaltatro.ktv.delegate;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.msgcenter.entity.MsgAuthor;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.ktv.android.request.RequestCallback;

public abstract class MessageDelegate {

    public abstract void removeMessage(long customId);
    /**
     * 打开消息列表
     */
    public abstract void openMessageList(AbsFrameworkFragment fragment, int pageTab);
    /**
     * 打开消息详情
     */
    public abstract void openMessageDetail(AbsFrameworkFragment activity, MsgEntity message);
    /**
     * 发送消息
     */
    public abstract void sendMessage(MsgEntity message, String cotent, RequestCallback requestCallback);

    /**
     * 清除对应消息红点
     */
    public abstract void markRead(long customId);

    /**
     * 回复弹窗
     */
    public abstract void replyMessage(AbsFrameworkFragment activity, MsgEntity message);

    /**
     * Opens the karaoke home page of a message's author.
     */
    public abstract void openUser(AbsFrameworkFragment fragment, MsgAuthor author);

}
