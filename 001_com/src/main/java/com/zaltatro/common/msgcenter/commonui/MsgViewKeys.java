package com.zaltatro.common.msgcenter.commonui;

/**
 * The tag keys of the message list rows.
 */
public class MsgViewKeys {
    /** A new key for View.setTag(int, Object). */
    public static int tagKey() {
        return TagIdGenerator.next();
    }
}
