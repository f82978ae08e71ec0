package com.zaltatro.android.app.msgchat.state;

/**
 * The kind of a chat (one-to-one, group or a friend's system chat): its message-centre id and
 * whether messages may be sent and received in it.
 */
public interface ChatStateSource {

    boolean canSend();

    boolean canReceive();

    String getChatId();

    /** The chat of a system account rather than of a user. */
    boolean isSystemChat();

    /** The chat's type, as the suffix of its id gives it (-1 when the id has none). */
    int getChatType();
}
