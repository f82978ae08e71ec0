package com.zaltatro.ringtone.protocol;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.module.ringtone.model.RingtoneInfo;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.ringtone.app.AppConfig;
import com.zaltatro.ringtone.model.VerifyResult;
import com.zaltatro.ringtone.util.RingtonePrefs;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * The ringtone module's click statistics, which go to the "listen.ringtone.stats.kpi" address off
 * the caller's thread, and the binding of the user's phone number for colour rings: a code is sent
 * to the number, and the code the user types comes back with a bind token. Replies read
 * {status, code, data: {bindtoken}}.
 */
public class ClickStats {

    /** Counts one operation: its module, page, action and value (e.g. 5, 2, 4, 0 for a ringtone made from a local file). */
    public void report(Context context, int module, int page, int action, int value) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("module", module);
        params.put("page", page);
        params.put("action", action);
        params.put("value", value);
        send(params);
    }

    /** Counts one click of the ringtone screens (e.g. 8, 0 for "mine"). */
    public void sendStat(Context context, int action, int value) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("action", action);
        params.put("value", value);
        send(params);
    }

    /** Counts one click on a ringtone row, by the id of the view that was clicked. */
    public static void record(int viewId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("click", viewId);
        send(params);
    }

    private static void send(final Hashtable<String, Object> params) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RingtoneLoader.request(ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_RINGTONE_STATS_KPI), params);
                } catch (Exception e) {
                    // a count that is not sent changes nothing for the user
                }
            }
        });
    }

    /** Asks for a bind code for phone and the signed-in user; the server's code ("000000" sent), or null. */
    public String requestBindCode(Context context, String phone, String userId) {
        Hashtable<String, Object> params = bindParams(phone, userId);
        try {
            String text = RingtoneLoader.request(ConfigManager2.getInstance().getString(AppConfig.BIND_CODE_URL), params);
            return new JSONObject(text).optString("code", null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Checks the code that phone received; never null, unsuccessful when the request failed. */
    public VerifyResult verifyBindCode(Context context, String phone, String code, String userId) {
        Hashtable<String, Object> params = bindParams(phone, userId);
        params.put("code", code == null ? "" : code);
        VerifyResult result = new VerifyResult();
        try {
            JSONObject json = new JSONObject(RingtoneLoader.request(
                    ConfigManager2.getInstance().getString(AppConfig.BIND_VERIFY_URL), params));
            result.setSuccess(json.optInt("status") == 1);
            result.setCode(json.optString("code", null));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.setData(data.toString());
                result.setBindToken(data.optString("bindtoken", null));
            }
        } catch (Exception e) {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * The ring that the server keeps for the bound number (RingtonePrefs' phone), read from
     * {status, data: {ringid, name}}; null when the request failed or status is not 1. path, the
     * module's ringtone folder, is not part of the request.
     */
    public RingtoneInfo fetchRingtone(Context context, String path) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        String phone = RingtonePrefs.getPhoneNumber(context);
        params.put("phone", phone == null ? "" : phone);
        try {
            JSONObject json = new JSONObject(RingtoneLoader.request(
                    ConfigManager2.getInstance().getString(AppConfig.RINGTONE_INFO_URL), params));
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null) {
                return null;
            }
            RingtoneInfo info = new RingtoneInfo();
            info.setRingId(data.optString("ringid", null));
            info.setName(data.optString("name", null));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static Hashtable<String, Object> bindParams(String phone, String userId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("phone", phone == null ? "" : phone);
        params.put("userid", userId == null ? "" : userId);
        return params;
    }
}
