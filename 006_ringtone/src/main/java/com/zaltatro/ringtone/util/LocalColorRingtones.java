package com.zaltatro.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.ringtone.model.Ringtone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The colour ring back tones set on the user's number from this device, kept in the
 * "ringtone_color_local" preferences as a JSON array of {id, name, colorurl}; a ringtone set again
 * replaces its earlier entry.
 */
public final class LocalColorRingtones {
    private static final String FILE = "ringtone_color_local";
    private static final String KEY_LIST = "color_ringtones";

    private LocalColorRingtones() {
    }

    public static synchronized void save(Ringtone ringtone) {
        if (ringtone == null || TextUtils.isEmpty(ringtone.getId())) {
            return;
        }
        SharedPreferences prefs = KGCommonApplication.getContext()
                .getSharedPreferences(FILE, Context.MODE_PRIVATE);
        try {
            JSONArray old = new JSONArray(prefs.getString(KEY_LIST, "[]"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < old.length(); i++) {
                JSONObject item = old.optJSONObject(i);
                if (item != null && !ringtone.getId().equals(item.optString("id"))) {
                    list.put(item);
                }
            }
            JSONObject item = new JSONObject();
            item.put("id", ringtone.getId());
            item.put("name", ringtone.getName());
            item.put("colorurl", ringtone.getColorUrl());
            list.put(item);
            prefs.edit().putString(KEY_LIST, list.toString()).apply();
        } catch (JSONException e) {
            prefs.edit().remove(KEY_LIST).apply();
        }
    }
}
