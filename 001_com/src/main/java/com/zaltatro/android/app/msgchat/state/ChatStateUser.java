package com.zaltatro.android.app.msgchat.state;

import com.zaltatro.common.msgcenter.entity.MsgTypes;

/**
 * A one-to-one chat between the logged-in user and another user. Its id is the message centre's
 * pair key, the same for both sides; messages may be sent and received.
 */
public class ChatStateUser implements ChatStateSource {

    private final long myUid;
    private final long targetUid;

    public ChatStateUser(long myUid, long targetUid) {
        this.myUid = myUid;
        this.targetUid = targetUid;
    }

    @Override
    public String getChatId() {
        return MsgTypes.buildChatKey(myUid, targetUid);
    }
}
