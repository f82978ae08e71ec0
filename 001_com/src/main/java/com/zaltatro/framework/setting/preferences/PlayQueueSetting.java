package com.zaltatro.framework.setting.preferences;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * The saved play queue, a JSON array of the queued songs, kept in preferences of its own so the
 * large text is not read with the player's other state (PlayModeSetting, which only keeps the
 * queue of older versions).
 */
public class PlayQueueSetting extends BasePreferences {

    private static volatile PlayQueueSetting instance;

    private PlayQueueSetting() {
        super("MusicQueue_v7");
    }

    public static PlayQueueSetting getInstance() {
        if (instance == null) {
            synchronized (PlayQueueSetting.class) {
                if (instance == null) {
                    instance = new PlayQueueSetting();
                }
            }
        }
        return instance;
    }

    /** The saved queue, null when none was saved. */
    public String getQueue() {
        return getString("queue", null);
    }

    public boolean setQueue(String queueJson) {
        return putString("queue", queueJson);
    }
}
