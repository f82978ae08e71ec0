package com.zaltatro.android.app.msgchat.state;

/**
 * The kind of a chat (one-to-one, group or a friend's system chat): its message-centre id and
 * whether messages may be sent and received in it.
 */
public interface ChatStateSource {

    /** Every kind of chat lets messages be sent. */
    default boolean canSend() {
        return true;
    }

    /** Every kind of chat lets messages be received. */
    default boolean canReceive() {
        return true;
    }

    String getChatId();

    /** The chat of a system account rather than of a user. */
    default boolean isSystemChat() {
        return false;
    }

    /** The chat's type, as the suffix of its id gives it (-1 when the id has none). */
    default int getChatType() {
        return com.zaltatro.common.msgcenter.entity.MsgTypes.parseIdSuffix(getChatId());
    }
}
