package com.zaltatro.android.app.msgchat.state;

import com.zaltatro.common.msgcenter.entity.MsgTypes;

/**
 * A group chat. Its id is the "mchat:" key that MsgManager.sendMsg builds for a group (chat
 * option 1), so the chat type read back from the id is the group id; messages may be sent and
 * received.
 */
public class ChatStateGroup implements ChatStateSource {

    private final int groupId;

    public ChatStateGroup(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getChatId() {
        return MsgTypes.buildChatKeyWithType(0, groupId, 1);
    }
}
