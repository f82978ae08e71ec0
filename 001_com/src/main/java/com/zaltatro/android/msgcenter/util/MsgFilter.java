package com.zaltatro.android.msgcenter.util;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Tells which message-centre entries don't count for the main screen's unread dot.
 */
public class MsgFilter {

    /**
     * A message whose body names a message type that this build can't show
     * (common.msgcenter.MsgFilter.isMsgTypeLegal fails); such a message only gets the "not
     * supported" notice. The type is read from the body's "msgtype", as MsgEntity reads it; a body
     * that is empty or not JSON counts.
     */
    public static boolean isIgnored(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        try {
            int msgtype = new JSONObject(message).optInt("msgtype", 0);
            return !com.zaltatro.common.msgcenter.MsgFilter.isMsgTypeLegal(msgtype);
        } catch (Exception e) {
            return false;
        }
    }
}
