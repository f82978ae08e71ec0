/*
 * Parses the IP check reply, UTF-8 JSON, into an overseas flag and a status code; callers read the
 * results through isOverseas and getResponseText.
 */
package com.zaltatro.android.app.overseas;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class OverseasCheckResponse extends AbsResponseCallback<Boolean> {
    private boolean overseas = false;
    /**
     * Stays 0 until set. It becomes 2 when the reply's status is not "1", and 1 when decoding or
     * parsing throws.
     */
    private int status;
    private String responseText;

    @Override
    public void setContent(byte[] bytes) {
        try {
            responseText = new String(bytes, "utf-8");
            // An empty body changes nothing, leaving overseas false and status 0.
            if (!TextUtils.isEmpty(responseText)) {
                JSONObject jsonObject = new JSONObject(responseText);
                String statusText = jsonObject.getString("status");
                if (statusText == null) {
                    status = 2;
                    return;
                } else if (!"1".equalsIgnoreCase(jsonObject.getString("status"))) {
                    status = 2;
                    return;
                }
                String flag = jsonObject.getString("flag");
                String country = jsonObject.getString("country");
                // Overseas requires flag "1" and a country other than cn in any letter case.
                // Country "US" gives true; "CN" gives false.
                if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(country) && "1".equals(flag)
                        && !"cn".equalsIgnoreCase(country)) {
                    overseas = true;
                } else {
                    overseas = false;
                }
                if (DebugLog.isDebug) {
                    DebugLog.e("samlin", "isOverseas:" + overseas);
                }
            }
        } catch (Exception e) {
            // Bad JSON, missing keys and null bytes all end here, and overseas keeps its previous
            // value.
            status = 1;
        }
    }

    @Override
    public void getResponseData(Boolean result) {
        boolean value = overseas;
    }

    public String getResponseText() {
        // Returns an empty string when no content was set or when decoding failed before the text
        // was stored.
        return responseText == null ? "" : responseText;
    }

    public boolean isOverseas() {
        return overseas;
    }
}
