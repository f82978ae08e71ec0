package com.zaltatro.framework.setting.preferences;

import android.content.Context;

import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.common.preferences.provider.PreferenceValues;

import java.util.Map;

/**
 * The player's saved state (the "Music_v7" preferences): play mode, the queue and where it
 * stood, the card id it was saved for, the last channel and the history queue.
 */
public class PlayModeSetting extends BasePreferences {

    private static volatile PlayModeSetting instance;

    private final String prefFileName;

    public PlayModeSetting(String prefFileName) {
        super(prefFileName);
        this.prefFileName = prefFileName;
    }

    public static PlayModeSetting getInstance() {
        if (instance == null) {
            synchronized (PlayModeSetting.class) {
                if (instance == null) {
                    instance = new PlayModeSetting("Music_v7");
                }
            }
        }
        return instance;
    }

    /** 1 repeat all, 2 repeat one, 3 random. */
    public int getPlayMode() {
        return getInt("playmode", 1);
    }

    public void setValue(int playMode) {
        putInt("playmode", playMode);
    }

    /** The first value of the player settings record: the play mode. */
    public int getPrimaryValue() {
        return getPlayMode();
    }

    /** The second value: the music type the queue was saved with (0 when none). */
    public int getSecondaryValue() {
        return getMusicType(0);
    }

    /** The third value: 1 when the saved queue played online, else 0. */
    public int getTertiaryValue() {
        return getNetPlay(false) ? 1 : 0;
    }

    public boolean getNetPlay(boolean defValue) {
        return getBoolean("isnetplay", defValue);
    }

    public int getMusicType(int defValue) {
        return getInt("musictype", defValue);
    }

    public int getCardId(int defValue) {
        return getInt("cardid", defValue);
    }

    public String getQueue() {
        return getString("queue", null);
    }

    public int getCurPos() {
        return getInt("curpos", 0);
    }

    public int getCurrentIndex() {
        return getCurPos();
    }

    public long getSeekPos() {
        return getLong("seekpos", 0L);
    }

    /** The position a replay of the current song starts from. */
    public void setPosition(long position) {
        putLong("position", position);
    }

    public long getLastPosition() {
        return getLong("position", 0L);
    }

    public void setUserId(long userId) {
        putLong("userid", userId);
    }

    public String getHistoryQueueJson() {
        return getString("historyqueue", null);
    }

    public String getChannelJson() {
        return getString("channel", null);
    }

    /** All values of this preferences file, to copy them into another. */
    public PreferenceValues getSettings() {
        PreferenceValues values = new PreferenceValues();
        Map<String, ?> all = mContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                values.put(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                values.put(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                values.put(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                values.put(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                values.put(entry.getKey(), (String) value);
            }
        }
        return values;
    }

    public void applySettings(PreferenceValues values) {
        putValues(values);
    }
}
