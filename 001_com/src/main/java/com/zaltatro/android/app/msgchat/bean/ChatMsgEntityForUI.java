package com.zaltatro.android.app.msgchat.bean;

import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

/**
 * A chat message as the chat screen shows it: the stored message, and whether it came from the
 * other side (a message the user sends carries the user's own id as uid).
 */
public class ChatMsgEntityForUI extends MsgEntityBaseForUI {
    private static final long serialVersionUID = 1L;

    public ChatMsgEntityForUI(MsgEntity entity) {
        super(entity);
        lastmsgid = entity.lastmsgid;
        oldMsg = entity.oldMsg;
        showType = entity.showType;
        arep = entity.arep;
        unreadCount = entity.unreadCount;
    }

    public boolean isReceived() {
        return uid != myuid;
    }
}
