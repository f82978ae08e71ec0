package com.zaltatro.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.module.ringtone.model.ColorRingtoneSetting;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.module.ringtone.model.RingtoneInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences of the ringtone module, in the "ringtone_prefs" file. Ringtones are kept as small
 * JSON objects (name, path, id, url, hash, type and the three use flags); storing null removes the
 * entry. The "rbt" entries hold the colour ring back tones the user set for call, SMS and alarm.
 */
public final class RingtonePrefs {
    private static final String FILE = "ringtone_prefs";
    private static final String KEY_CALL = "call_ringtone";
    private static final String KEY_SMS = "sms_ringtone";
    private static final String KEY_ALARM = "alarm_ringtone";
    private static final String KEY_RBT_CALL = "rbt_call_ringtone";
    private static final String KEY_RBT_SMS = "rbt_sms_ringtone";
    private static final String KEY_RBT_ALARM = "rbt_alarm_ringtone";
    private static final String KEY_USING = "using_ringtone";
    private static final String KEY_PHONE = "phone_number";
    private static final String KEY_BIND_TOKEN = "bind_token";
    private static final String KEY_CMCC_KEY = "cmcc_key";
    private static final String KEY_ORDER_CODE = "order_code";
    private static final String KEY_LAST_UPDATE = "last_update_time";
    private static final String KEY_PROMO_TYPE = "app_promo_type";
    private static final String KEY_PROMO_TEXT = "app_promo_text";
    private static final String KEY_PROMO_URL = "app_download_url";
    private static final String KEY_DEFAULT_COLOR = "default_color_ringtone";
    private static final String KEY_RINGTONE_INFO = "ringtone_info";

    private RingtonePrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getPhoneNumber(Context context) {
        return getString(context, KEY_PHONE);
    }

    public static void setPhoneNumber(Context context, String phone) {
        putString(context, KEY_PHONE, phone);
    }

    public static String getBindToken(Context context) {
        return getString(context, KEY_BIND_TOKEN);
    }

    public static void setBindToken(Context context, String token) {
        putString(context, KEY_BIND_TOKEN, token);
    }

    public static String getCmccKey(Context context) {
        return getString(context, KEY_CMCC_KEY);
    }

    /**
     * Code the carrier gave for the colour ring back tone order; it is sent along when a colour
     * ring back tone is set.
     */
    public static String getOrderCode(Context context) {
        return getString(context, KEY_ORDER_CODE);
    }

    /** When the colour ring back tone list was last refreshed, in milliseconds; 0 before that. */
    public static long getLastUpdateTime(Context context) {
        return prefs(context).getLong(KEY_LAST_UPDATE, 0L);
    }

    /** 1 shows the promotion as a tip, 2 offers to open or download the ringtone app. */
    public static int getAppPromoType(Context context) {
        return prefs(context).getInt(KEY_PROMO_TYPE, 0);
    }

    public static String getAppPromoText(Context context) {
        return getString(context, KEY_PROMO_TEXT);
    }

    public static String getAppDownloadUrl(Context context) {
        return getString(context, KEY_PROMO_URL);
    }

    public static Ringtone getCallRingtone(Context context) {
        return read(context, KEY_CALL);
    }

    public static void setCallRingtone(Context context, Ringtone ringtone) {
        write(context, KEY_CALL, ringtone);
    }

    public static Ringtone getSmsRingtone(Context context) {
        return read(context, KEY_SMS);
    }

    public static void setSmsRingtone(Context context, Ringtone ringtone) {
        write(context, KEY_SMS, ringtone);
    }

    public static Ringtone getAlarmRingtone(Context context) {
        return read(context, KEY_ALARM);
    }

    public static void setAlarmRingtone(Context context, Ringtone ringtone) {
        write(context, KEY_ALARM, ringtone);
    }

    public static Ringtone getRbtCallRingtone(Context context) {
        return read(context, KEY_RBT_CALL);
    }

    public static void setRbtCallRingtone(Context context, Ringtone ringtone) {
        write(context, KEY_RBT_CALL, ringtone);
    }

    public static Ringtone getRbtSmsRingtone(Context context) {
        return read(context, KEY_RBT_SMS);
    }

    public static void setRbtSmsRingtone(Context context, Ringtone ringtone) {
        write(context, KEY_RBT_SMS, ringtone);
    }

    public static Ringtone getRbtAlarmRingtone(Context context) {
        return read(context, KEY_RBT_ALARM);
    }

    public static void setRbtAlarmRingtone(Context context, Ringtone ringtone) {
        write(context, KEY_RBT_ALARM, ringtone);
    }

    /**
     * Records a ringtone the user just applied in the call, SMS and alarm slots its flags name.
     */
    public static void saveRingtoneSetting(Context context, Ringtone ringtone) {
        if (ringtone == null) {
            return;
        }
        if (ringtone.isCall()) {
            setCallRingtone(context, ringtone);
        }
        if (ringtone.isNotification()) {
            setSmsRingtone(context, ringtone);
        }
        if (ringtone.isAlarm()) {
            setAlarmRingtone(context, ringtone);
        }
    }

    /**
     * Remembers the ringtone that is being downloaded to be applied, with its call, notification
     * and alarm flags, so it can be applied once the file is there.
     */
    public static void saveRingtone(Context context, Ringtone ringtone) {
        write(context, KEY_USING, ringtone);
    }

    public static Ringtone getUsingRingtone(Context context) {
        return read(context, KEY_USING);
    }

    /** Id of the ringtone last passed to saveRingtone, "" when there is none. */
    public static String getUsingRingtoneId(Context context) {
        Ringtone ringtone = getUsingRingtone(context);
        return ringtone == null || ringtone.getId() == null ? "" : ringtone.getId();
    }

    /** The default colour ring back tone of the user's number; null removes it. */
    public static void saveDefaultColorRingtone(Context context, ColorRingtoneSetting setting) {
        if (setting == null) {
            prefs(context).edit().remove(KEY_DEFAULT_COLOR).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", setting.getId());
            json.put("name", setting.getName());
            json.put("default", setting.isDefault());
            json.put("status", setting.getStatus());
            putString(context, KEY_DEFAULT_COLOR, json.toString());
        } catch (JSONException e) {
            prefs(context).edit().remove(KEY_DEFAULT_COLOR).apply();
        }
    }

    /** What saveDefaultColorRingtone kept, or null. */
    public static ColorRingtoneSetting getDefaultColorRingtone(Context context) {
        String text = getString(context, KEY_DEFAULT_COLOR);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            ColorRingtoneSetting setting = new ColorRingtoneSetting();
            setting.setId(json.optString("id", null));
            setting.setName(json.optString("name", null));
            setting.setDefault(json.optBoolean("default"));
            setting.setStatus(json.optInt("status"));
            return setting;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps what the server reported for the user's number (ring id, name and state). */
    public static void saveRingtoneInfo(Context context, RingtoneInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("ringid", info.getRingId());
            json.put("name", info.getName());
            json.put("state", info.getState());
            putString(context, KEY_RINGTONE_INFO, json.toString());
        } catch (JSONException e) {
            prefs(context).edit().remove(KEY_RINGTONE_INFO).apply();
        }
    }

    private static void write(Context context, String key, Ringtone ringtone) {
        String text = toJson(ringtone);
        if (text == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            putString(context, key, text);
        }
    }

    private static Ringtone read(Context context, String key) {
        return fromJson(getString(context, key));
    }

    /** JSON form of a ringtone as kept in these preferences and in the history table; null for null. */
    public static String toJson(Ringtone ringtone) {
        if (ringtone == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("name", ringtone.getName());
            json.put("path", ringtone.getFilePath());
            json.put("id", ringtone.getId());
            json.put("url", ringtone.getUrl());
            json.put("hash", ringtone.getHash());
            json.put("type", ringtone.getType());
            json.put("call", ringtone.isCall());
            json.put("notification", ringtone.isNotification());
            json.put("alarm", ringtone.isAlarm());
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Ringtone back from toJson; null for an empty or broken text. */
    public static Ringtone fromJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Ringtone ringtone = new Ringtone();
            ringtone.setName(json.optString("name", null));
            ringtone.setFilePath(json.optString("path", null));
            ringtone.setId(json.optString("id", null));
            ringtone.setUrl(json.optString("url", null));
            ringtone.setHash(json.optString("hash", null));
            ringtone.setType(json.optInt("type"));
            ringtone.setCall(json.optBoolean("call"));
            ringtone.setNotification(json.optBoolean("notification"));
            ringtone.setAlarm(json.optBoolean("alarm"));
            return ringtone;
        } catch (JSONException e) {
            return null;
        }
    }
}
