package com.zaltatro.android.app.msgchat;

import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the chat message list.
 */
public class MsgTypeNames {

    /** Takes the message (the entry with its tag and id) out of the list. */
    public static <T> void removeMessage(ChatMsgEntityForUI msg, List<T> list) {
        if (msg == null || list == null) {
            return;
        }
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (item == msg || (item instanceof MsgEntity && ((MsgEntity) item).msgid == msg.msgid
                    && TextUtils.equals(((MsgEntity) item).tag, msg.tag))) {
                iterator.remove();
                return;
            }
        }
    }
}
