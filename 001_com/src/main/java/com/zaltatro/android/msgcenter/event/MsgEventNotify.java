package com.zaltatro.android.msgcenter.event;

/**
 * Posted when a message notification was opened: the kind of action (MsgNotifClickHandler posts
 * 2 when the message is handed on without a screen of its own) and the message's tag. Nothing in
 * the app subscribes to it at present.
 */
public class MsgEventNotify {
    public final int type;
    public final String tag;

    public MsgEventNotify(int type, String tag) {
        this.type = type;
        this.tag = tag;
    }
}
