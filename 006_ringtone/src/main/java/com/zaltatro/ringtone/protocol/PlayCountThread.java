package com.zaltatro.ringtone.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.ringtone.app.AppConfig;

import java.util.Hashtable;

/** Counts one play of a ringtone (its id and category) on the ringtone server, off the caller's thread. */
public class PlayCountThread extends Thread {
    private final String id;
    private final String category;

    public PlayCountThread(String id, String category, Context context) {
        this.id = id;
        this.category = category;
    }

    /** A play of a ringtone whose category is given by its type number. */
    public PlayCountThread(String id, int type, Context context) {
        this(id, String.valueOf(type), context);
    }

    @Override
    public void run() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("id", id == null ? "" : id);
        params.put("category", category == null ? "" : category);
        try {
            RingtoneLoader.request(ConfigManager2.getInstance().getString(AppConfig.PLAY_COUNT_URL), params);
        } catch (Exception e) {
            // a play that is not counted changes nothing on the screen
        }
    }
}
