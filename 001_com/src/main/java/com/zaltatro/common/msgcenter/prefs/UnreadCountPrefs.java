package com.zaltatro.common.msgcenter.prefs;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * The unread counts that the message centre keeps for each conversation tag, kept in the
 * "msg_unread_count" preference file: the count shown outside (the entry's badge) and the one
 * inside the conversation list.
 */
public class UnreadCountPrefs extends BasePreferences {

    private static volatile UnreadCountPrefs instance;

    private UnreadCountPrefs() {
        super("msg_unread_count");
    }

    public static UnreadCountPrefs getInstance() {
        if (instance == null) {
            synchronized (UnreadCountPrefs.class) {
                if (instance == null) {
                    instance = new UnreadCountPrefs();
                }
            }
        }
        return instance;
    }

    public void setCount(String tag, int count) {
        putInt("count_" + tag, count);
    }

    public void setInsideCount(String tag, int count) {
        putInt("inside_count_" + tag, count);
    }
}
