package com.zaltatro.ringtone.protocol;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.ringtone.app.AppConfig;

import org.json.JSONObject;

import java.util.Hashtable;

/** Asks the ringtone server to send a verification code by SMS to a phone number. */
public class VerifyCodeRequest {
    private final String phone;

    public VerifyCodeRequest(String phone) {
        this.phone = phone;
    }

    /** The server's code ("000000" when the SMS went out), or null when the request failed. */
    public String request() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("phone", phone == null ? "" : phone);
        try {
            String text = RingtoneLoader.request(ConfigManager2.getInstance().getString(AppConfig.VERIFY_CODE_URL), params);
            return new JSONObject(text).optString("code", null);
        } catch (Exception e) {
            return null;
        }
    }
}
