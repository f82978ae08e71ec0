package com.zaltatro.android.app.msgchat.state;

import com.zaltatro.common.msgcenter.entity.MsgTypes;

/**
 * The chat with an account that the page marks as a system chat (chat info extraFlag 1). Its id is
 * the "singer:" key that MsgTypes.buildChatKeyWithType gives for chat type 2, so the chat type read
 * back from the id is the account's id; messages may be sent and received.
 */
public class ChatStateFriend implements ChatStateSource {

    private final long targetUid;

    public ChatStateFriend(long targetUid) {
        this.targetUid = targetUid;
    }

    @Override
    public String getChatId() {
        return MsgTypes.buildChatKeyWithType(0, targetUid, 2);
    }

    @Override
    public boolean isSystemChat() {
        return true;
    }
}
