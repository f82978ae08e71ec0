package com.zaltatro.android.msgcenter.event;

/**
 * A message was deleted from a message-center list: its tag and the row it stood at.
 */
public class MsgDeleteEvent {
    public final String tag;
    public final int position;

    public MsgDeleteEvent(String tag, int position) {
        this.tag = tag;
        this.position = position;
    }
}
