package com.zaltatro.android.app.msgchat.state;

/**
 * The kind of a chat (one-to-one, group or a friend's system chat): its message-centre id and
 * whether messages may be sent and received in it.
 */
public interface ChatStateSource {

    boolean canSend();

    boolean canReceive();

    String getChatId();
}
