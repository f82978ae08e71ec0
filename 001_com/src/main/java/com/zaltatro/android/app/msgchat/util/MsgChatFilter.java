package com.zaltatro.android.app.msgchat.util;

import android.os.Message;

/**
 * Which of a message page's work-handler messages are handled when the page is gone.
 */
public class MsgChatFilter {

    /**
     * The message pages' work handlers (ViperMsgDetailFragment, ViperMsgSheQuFragment) load their
     * lists into the page, so none of their messages is handled without it.
     */
    public static boolean shouldHandle(Message msg) {
        return false;
    }
}
