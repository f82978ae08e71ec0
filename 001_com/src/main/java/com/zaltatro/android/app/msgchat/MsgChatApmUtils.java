package com.zaltatro.android.app.msgchat;

/**
 * Values that the chat's performance reports carry.
 */
public class MsgChatApmUtils {

    /** The "para" of a sent message's report: the type of the message that was sent. */
    public static String getMsgTypeParam(int msgType) {
        return String.valueOf(msgType);
    }
}
