package com.zaltatro.android.app.msgchat.bean;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

/**
 * A chat message as the chat screen shows it: the stored message, and whether it came from the
 * other side (a message the user sends carries the user's own id as uid).
 */
public class ChatMsgEntityForUI extends MsgEntity {
    private static final long serialVersionUID = 1L;

    public ChatMsgEntityForUI(MsgEntity entity) {
        tag = entity.tag;
        msgid = entity.msgid;
        message = entity.message;
        msgtype = entity.msgtype;
        myuid = entity.myuid;
        addtime = entity.addtime;
        type = entity.type;
        sendState = entity.sendState;
        groupId = entity.groupId;
        uid = entity.uid;
        isLast = entity.isLast;
        isDelete = entity.isDelete;
        isMsgDone = entity.isMsgDone;
        lastmsgid = entity.lastmsgid;
        mark = entity.mark;
        oldMsg = entity.oldMsg;
        showType = entity.showType;
        mode = entity.mode;
        arep = entity.arep;
        unreadCount = entity.unreadCount;
    }

    public boolean isReceived() {
        return uid != myuid;
    }

    /** Whether there is a message body to read. */
    public boolean isValid() {
        return !TextUtils.isEmpty(message);
    }
}
